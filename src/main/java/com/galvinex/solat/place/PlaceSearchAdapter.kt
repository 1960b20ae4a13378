/*
 * Offers place-name suggestions for an auto-complete field by querying a geocoding web service.
 * performFiltering runs on the Filter's worker thread and calls fetchPlaces with the typed text.
 * fetchPlaces downloads the JSON reply and turns each feature into a PlaceItem. publishResults
 * then stores that list in places and notifies the view. getCount, getItem and getPlace all read
 * places, so the rows come from the last published list or one set through setPlaces. Network
 * failures give an empty list and JSON failures a partial one, instead of an exception.
 */
package com.galvinex.solat.place

import android.content.Context
import android.location.Location
import android.net.Uri
import android.widget.ArrayAdapter
import android.widget.Filter
import com.galvinex.solat.common.ServerUrls
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.Analytics
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class PlaceSearchAdapter(context: Context, layoutResId: Int) : ArrayAdapter<String>(context, layoutResId) {
    /**
     * Null before the first result arrives; getCount then gives 0, but getPlaceName would throw.
     */
    private var places: List<PlaceItem>? = null

    private val accessToken = "YOUR_MAPBOX_ACCESS_TOKEN"

    /**
     * The suggestion text is the full place_name of the matching PlaceItem.
     */
    override fun getItem(position: Int): String {
        return getPlaceName(position)
    }

    fun getPlaces(): List<PlaceItem>? {
        return places
    }

    fun setPlaces(places: List<PlaceItem>?) {
        this.places = places
    }

    fun getPlace(position: Int): PlaceItem? {
        // Returns null when no list is loaded or the position is at or past its end.
        return if (places == null || position >= places!!.size) {
            null
        } else {
            places!![position]
        }
    }

    override fun getCount(): Int {
        return places?.size ?: 0
    }

    fun getPlaceName(index: Int): String {
        return places!![index].name
    }

    override fun getFilter(): Filter {
        logMessage("getFilter")
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                logMessage("performFiltering")
                // A null constraint, such as after the field is cleared, is sent as an empty
                // query.
                val searchValue = constraint?.toString() ?: ""
                val found = fetchPlaces(searchValue)
                return FilterResults().apply {
                    values = found
                    // fetchPlaces never returns null, so found is non-null at this point.
                    count = found.size
                }
            }

            override fun publishResults(searchV: CharSequence?, results: FilterResults?) {
                @Suppress("UNCHECKED_CAST")
                places = results?.values as? List<PlaceItem>
                // A non-empty list redraws the rows; an empty one invalidates the data set so the
                // suggestion list drops its rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Get a list of places based on the user query.
     *
     * @param constrain
     * The query possibly containing a part of
     * the place name to filter.
     * @return list of [PlaceItem] filtered based on `constrain`.
     */
    private fun fetchPlaces(constrain: String): ArrayList<PlaceItem> {
        val items = ArrayList<PlaceItem>()
        var urlConnection: HttpURLConnection? = null

        val jsonResult = StringBuilder()
        try {
            // Create a URL for the desired page
            val urlStr = "${ServerUrls.mapboxUrl}geocoding/v5/mapbox.places/${Uri.encode(constrain)}.json?access_token=$accessToken"
            val url = URL(urlStr)

            // read the output from the server
            urlConnection = url.openConnection() as HttpURLConnection
            // For an HTTP error status, getInputStream throws an IOException, which the catch
            // below turns into an empty list.
            val stream = urlConnection.inputStream
            val reader = InputStreamReader(stream)
            // Reads in 1024-char chunks until read returns -1; a 2500-char body takes reads of
            // 1024, 1024 and 452.
            val buff = CharArray(1024)
            var read = reader.read(buff)
            while (read != -1) {
                jsonResult.append(buff, 0, read)
                read = reader.read(buff)
            }
        } catch (e: MalformedURLException) {
            // A failure before parsing returns the empty list without using any partly read text.
            return items
        } catch (e: IOException) {
            return items
        } finally {
            // The finally block also runs on the early returns above, so the connection is closed
            // on every path.
            urlConnection?.disconnect()
        }

        try {
            val json = jsonResult.toString()
            logMessage(json)

            // convert the json to a JSONObject
            val object1 = JSONObject(json)
            // retrieve the JSONArray named "features"
            val places = object1.getJSONArray("features")

            val size = places.length()
            for (index in 0 until size) {
                val place = places.getJSONObject(index)

                val name = place.getString("place_name")
                val shortName = place.getString("text")
                // A feature without a context array keeps cityName and countryName as empty
                // strings.
                val context = place.optJSONArray("context") ?: JSONArray()
                val center = place.getJSONArray("center")
                val location = Location("")
                // Coordinates in center come longitude first, so index 1 is the latitude and index
                // 0 the longitude.
                location.latitude = center.getDouble(1)
                location.longitude = center.getDouble(0)
                var countryName = ""
                var cityName = ""

                val contextSize = context.length()
                for (indexContext in 0 until contextSize) {
                    val region = context.getJSONObject(indexContext)
                    val id = region.getString("id")
                    // Ids are matched by substring, and a later matching context entry overwrites
                    // an earlier one.
                    if (id.contains("country")) {
                        countryName = region.getString("text")
                    } else if (id.contains("region")) {
                        cityName = region.getString("text")
                    }
                }

                items.add(
                    PlaceItem(
                        name,
                        cityName,
                        shortName,
                        countryName,
                        location
                    )
                )
            }
        } catch (e: JSONException) {
            // A JSONException stops the loop but keeps the places already added; a failure on the
            // third feature returns two items.
            e.printStackTrace()
        }

        return items
    }

    private fun logMessage(message: String) {
        // Every message from this adapter is logged under the same tag.
        Analytics.log("MapboxAutoCompleteAdapter", message)
    }
}
