/*
 * Holds one place's detail fields and converts them into a new DirectoryEntry. The conversion
 * copies the place data and carries type, favourite flag and aaId over from an existing entry.
 * Each photo reference becomes a request URL through getImageUrl, using an API key read from the
 * application's string resources.
 */
package com.galvinex.solat.directory.entity.google.detail

import com.galvinex.solat.R
import com.galvinex.solat.directory.PlacesApi
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.directory.entity.google.Geometry
import com.galvinex.solat.directory.entity.google.Opening_hours
import csu.org.dependency.volley.DefaultApplication

data class DetailEntity constructor(var name: String?,
                                    var formatted_address: String?,
                                    var url: String?,
                                    var formatted_phone_number: String?,
                                    var geometry: Geometry?,
                                    var place_id: String?,
                                    var rating: Float?,
                                    var reference: String?,
                                    var photos: Array<Photo?>?,
                                    var opening_hours: Opening_hours?
) {
    /**
     * Strings default to empty; geometry, rating, photos and opening_hours default to null.
     */
    constructor() : this("",
            "",
            "",
            "",
            null,
            "",
            null,
            "",
            null,
            null)

    /**
     * The given entry is only read, never modified; the result is always a new instance.
     */
    fun toDirectoryEntry(directoryEntry: DirectoryEntry?): DirectoryEntry {
        val entry = DirectoryEntry()
        entry.name = name
        // If geometry or location is null, latitude and longitude keep DirectoryEntry's own
        // defaults.
        geometry?.location?.apply {
            entry.latitude = this.lat
            entry.longitude = this.lng
        }

        // With a null argument, type falls back to 1, isFavourite to false and aaId to null.
        entry.type = directoryEntry?.type ?: 1
        entry.isFavourite = directoryEntry?.isFavourite ?: false
        entry.aaId = directoryEntry?.aaId
        entry.placeId = place_id
        entry.phoneNumber = formatted_phone_number
        entry.address = formatted_address
        // A missing rating or open_now becomes 0 and false rather than null.
        entry.rating = rating?:0F
        entry.nowOpen = opening_hours?.open_now?:false
        val apiKey = DefaultApplication.getInstance().baseContext.getString(R.string.google_api_key)
        entry.photos = null
        // A null photo list still yields an empty array; only an empty list leaves photos unset
        if (photos?.size != 0)
            entry.photos = Array(photos?.size ?: 0) { i ->
                val imageUrl = getImageUrl(apiKey, photos?.get(i)?.photo_reference)
                imageUrl
            }
        entry.url = url
        return entry
    }

    /**
     * For placesUrl P, key K and reference R, this gives
     * "Pphoto?maxwidth=600&key=K&photoreference=R", with no URL encoding of K or R.
     */
    fun getImageUrl(apiKey: String, imageUrl: String?): String = "${PlacesApi.placesUrl}photo?maxwidth=600&key=$apiKey&photoreference=$imageUrl"


}
