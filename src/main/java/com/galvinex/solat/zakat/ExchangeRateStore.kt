/*
 * Keeps zakat currency data in the private "zakat" preferences: the chosen code, one float rate
 * per code, and the date of the last rate download. fetchRates queues a request with that date and
 * writes the returned rates back for baseValue and currencyCodes to read.
 */
package com.galvinex.solat.zakat

import android.content.Context
import com.galvinex.solat.common.ServerUrls
import csu.org.dependency.volley.DefaultApplication
import csu.org.dependency.volley.HttpRequest
import org.json.JSONObject
import unnamed.RemoteCallbacks

class ExchangeRateStore(context: Context) {

  val prefs = context.getSharedPreferences("zakat", Context.MODE_PRIVATE)

  var currency: String
    get() {
      return prefs.getString("currency", "MYR")
    }

    set(value) {
      prefs.edit().putString("currency", value).apply()
    }

  // Fixed base amount scaled by the stored rate of the selected currency
  val baseValue: Float
    get() {
      // Example: a stored rate of 0.25 gives 4027.135; a code with no rate uses 1.
      return 16108.54f * prefs.getFloat(currency, 1f)
    }

  val currencyCodes: Array<String>
    get() {
      val codes = ArrayList<String>()
      for (key in prefs.all.keys) {
        // Three-character keys are the rate entries; this skips "currency" and "lastModifiedDate".
        if (key.length == 3) {
          codes.add(key)
        }
      }

      return codes.toTypedArray()
    }

  fun fetchRates() {
    val params = JSONObject()
    // Sent as 0 when no download has succeeded yet.
    params.put("lastModifiedDate", prefs.getLong("lastModifiedDate", 0))

    val response = object : RemoteCallbacks.ResponseListener<String> {
      override fun onResponse(response: String) {
        try {
          val resObj = JSONObject(response)
          // Stored together with the rates, only once "contents" has parsed.
          val lastModifiedDate = resObj.getLong("lastModifiedDate")

          val list = resObj.getJSONArray("contents")
          var i = 0
          val editor = prefs.edit()
          while (i < list.length()) {
            val obj = list[i] as JSONObject
            editor.putFloat(obj.getString("currency"), obj.getDouble("rate").toFloat())
            i++
          }

          editor.putLong("lastModifiedDate", lastModifiedDate)
          // An exception above skips this apply, so a bad response commits no rates at all.
          editor.apply()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    val r = HttpRequest(ServerUrls.apiUrl + "exchange-rate/find-all", params.toString(), response)
    DefaultApplication.getInstance().addToRequestQueue(r)
  }
}
