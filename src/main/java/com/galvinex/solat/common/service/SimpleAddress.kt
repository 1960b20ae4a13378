/*
 * Holds a country, state and zone, and when built through the three-String constructor it rewrites
 * geocoder-style English names into Indonesian regional forms. The init block runs the whole
 * pipeline once. It strips suffixes, calls handleState, then either fixes the zone to Kota Jakarta
 * or calls handleZone, and finally trims both fields. handleZone can also overwrite state, so it
 * must run after handleState has assigned it. Built through the primary constructor, the values
 * are only trimmed.
 */
package com.galvinex.solat.common.service

import java.util.Locale

/**
 * handleRequired defaults to false, so the primary constructor with nullable values skips
 * normalization. The fields stay mutable because init and handleZone reassign them.
 */
data class SimpleAddress(
	var country: String?,
	var state: String?,
	var zone: String?,
	private val handleRequired: Boolean = false
) {
	/**
	 * Non-null arguments select this constructor, which passes true and so switches normalization
	 * on.
	 */
	constructor(country: String, state: String, zone: String): this(
		country, state, zone, true
	)

	// Normalizes geocoder names to the naming used for Indonesian and Singapore regions
	init {
		// Normalization needs all three values. If any of them is null, this block is skipped and
		// only the trimming at the end applies.
		if (handleRequired && country != null && state != null && zone != null) {
			if (country!!.lowercase(Locale.getDefault()).contains("indonesia")) {
				state = state!!.replace("Kepulauan ", "")
				state = state!!.replace(" Islands", "")

				zone = zone!!.replace(" Regency", "")
				zone = zone!!.replace(" regency", "")
				zone = zone!!.replace("Kabupaten ", "")
				// Example: "Bandung City" becomes "Kota Bandung". A zone such as "Bekasi Regency"
				// has already become "Bekasi" in the lines above.
				if (zone!!.contains("City")) {
					zone = zone!!.replace(" City", "")
					zone = "Kota $zone"
				}

				// handleState must run before the zone branch, because the Jakarta check reads its
				// result. handleZone can then replace that result: for example, zone "Malinau"
				// sets state to "Kalimantan Utara".
				state = handleState(state!!)
				zone = if (state == "DKI Jakarta") {
					"Kota Jakarta"
				} else {
					handleZone(zone!!)
				}
			}

			if (country!!.lowercase(Locale.getDefault()).contains("singapore")) {
				state = "Singapore"
				zone = "Singapore"
			}

			// This check runs for any country once normalization is on, and it comes after both
			// country blocks. A state containing Jakarta therefore always ends with this fixed
			// state and zone pair.
			if (state!!.contains("Jakarta")) {
				state = "DKI Jakarta"
				zone = "Kota Jakarta"
			}
		}

		// Trimming runs last and in every case, and nulls stay null. It also removes the leading
		// space left by the "North" branches: "North Sumatra" gives " Sumatra Utara", which is
		// trimmed to "Sumatra Utara".
		state = state?.trim()
		zone = zone?.trim()
	}

	fun handleState(state: String): String {
		return when {
			// Branch order matters: the first matching direction word wins. Example: "East Java"
			// becomes "Java Timur". "South East Sulawesi" holds two of them, so it is matched first.
			state == "South East Sulawesi" -> "Sulawesi Tenggara"
			state.contains("East") -> state.replace("East ", "") + " Timur"
			state.contains("South") -> state.replace("South ", "") + " Selatan"
			state.contains("West") -> state.replace("West ", "") + " Barat"
			state.contains("North") -> state.replace("North", "") + " Utara"
			state == "Daerah Khusus Ibukota Jakarta" -> "DKI Jakarta"
			state == "Special Capital Region of Jakarta" -> "DKI Jakarta"
			state == "Daerah Istimewa Yogyakarta" -> "Yogyakarta"
			state == "Central Kalimantan" -> "Kalimantan Tengah"
			state == "East Kalimantan" -> "Kalimantan Timur"
			state == "Central Sulawesi" -> "Sulawesi Tengah"
			state == "Nusa Tenggara Bar." || state == "Nusa Tenggara Barat" -> "NTB"
			state == "Nusa Tenggara Tir." || state == "Nusa Tenggara Timur" -> "NTT"
			state == "Papua Bar." || state == "Papua Barat" || state == "West Papua" -> "Papua Barat"
			else -> state
		}
	}

	/**
	 * An input that matches no branch is returned unchanged.
	 */
	fun handleZone(zone: String): String {
		return when {
			// Direction words are tested before the exact names, so an input containing one never
			// reaches them. Example: "South Tangerang City" arrives as "Kota South Tangerang" and
			// returns "Kota Tangerang Selatan".
			zone.contains("East") -> zone.replace("East ", "") + " Timur"
			zone.contains("South") -> zone.replace("South ", "") + " Selatan"
			zone.contains("West") -> zone.replace("West ", "") + " Barat"
			zone.contains("North") -> zone.replace("North", "") + " Utara"
			// This branch and the Malinau branch return the zone unchanged but assign the state
			// property. The method's parameter shadows only zone, so state here is the property.
			zone == "Kutai Barat" -> {
				state = "Kalimantan Timur"
				zone
			}
			zone == "Nagan Raya" -> "Naganraya"
			zone == "Kota Banda Aceh" -> "Kota Bandaaceh"
			zone == "Bangli" -> "Banglio"
			zone == "MukoMuko" -> "Muko Muko"
			zone == "Rejang Lebong" -> "Rejanglebong"
			zone == "Bone Bolango" -> "BoneBolango"
			zone == "Telaga" -> "Gorontalo"
			zone == "Batang Hari" -> "BatangHari"
			zone == "Muaro Jambi" -> "MuaroJambi"
			// Both the plain name and the split city name map to the same city form.
			zone == "Tasikmalaya" || zone == "Kota Tasik Malaya" -> "Kota TasikMalaya"
			zone == "Banjarnegara" -> "Banjar Negara"
			zone == "Banyuwangi" -> "Banyu Wangi"
			zone == "Kubu Raya" -> "KubuRaya"
			zone == "Barito Kuala" -> "BaritoKuala"
			zone == "Kota Banjarmasin" -> "Kota Banjar Masin"
			zone == "Kotabaru" -> "Kota Baru"
			zone == "Kota Banjarbaru" -> "Kota Banjar Baru"
			zone == "Kotawaringin Timur" -> "Kota Waringin Timur"
			zone == "Kota Palangka Raya" -> "Kota Palangkaraya"
			zone == "Kotawaringin Barat" -> "Kota Waringin Barat"
			zone == "Kutai Kartanegara" -> "Kutai Karta Negara"
			zone == "Kota Balikpapan" -> "Kota Balik Papan"
			zone == "Tulangbawang" -> "Tulang Bawang"
			zone == "Tulangbawang Barat" -> "Tulang Bawang Barat"
			zone == "Way Kanan" -> "Waykanan"
			zone == "Sabu Raijua" -> "Saburaijua"
			zone == "Central Mamberamo" -> "Memberamo Tengah"
			zone == "Biak Numfor" -> "BiakNumfor"
			zone == "Boven Digoel" -> "BovenDigoel"
			zone == "Fakfak" -> "Fak Fak"
			zone == "Raja Ampat" -> "RajaAmpat"
			zone == "Kota Pekanbaru" -> "Kota Pekan Baru"
			zone == "Sidenreng Rappang" -> "SidenrengRappang"
			zone == "Tana Toraja" -> "TanaToraja"
			zone == "Kota Pare-Pare" || zone == "Kota Pare Pare" -> "Kota Pare Pare"
			zone == "Pangkajene Dan Kepulauan" -> "Pangkajene Kepulauan"
			zone == "Tojo Una-Una" -> "Tojounauna"
			zone == "Toli-Toli" || zone == "Toli Toli" -> "Tolitoli"
			zone == "Kolaka Tim." -> "Kolaka Timur"
			zone == "Kota Bau-Bau" -> "Kota Bau Bau"
			zone == "Bolaang Mongondow" -> "BolaangMongondow"
			zone == "Bolaang Mongondow Selatan" -> "BolaangMongondow Selatan"
			zone == "Bolaang Mongondow Timur" -> "BolaangMongondow Timur"
			zone == "Bolaang Mongondow Utara" -> "BolaangMongondow Utara"
			zone == "Siau Tagulandang Biaro" -> "Kepulauan Siau Tagulandang Biaro"
			zone == "Sijunjung" -> "Sawahlunto Sijunjung"
			zone == "Kota Sawah Lunto" -> "Kota Sawahlunto"
			zone == "Kota Bukittinggi" -> "Kota Bukit Tinggi"
			zone == "Lima Puluh Kota" -> "LimaPuluhKota"
			zone == "Banyu Asin" -> "BanyuAsin"
			zone == "Musi Rawas" -> "MusiRawas"
			zone == "Muara Enim" -> "MuaraEnim"
			zone == "Musi Banyuasin" -> "MusiBanyuasin"
			zone == "Kota Pagar Alam" -> "Kota PagarAlam"
			zone == "Deli Serdang" -> "DeliSerdang"
			zone == "Kota Gunungsitoli" -> "Kota Gunung sitoli"
			zone == "Kulon Progo" -> "Kulonprogo"
			zone == "Malinau" -> {
				state = "Kalimantan Utara"
				zone
			}

			else -> zone
		}
	}
}
