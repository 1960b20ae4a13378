/*
 * Deserializes the raw response string into a TransactionResponse with Gson and forwards it to the
 * listener. The supplied deserializer is registered for TransactionDetail. Any exception thrown
 * during parsing is printed, and the error callback then receives a "Parse error" instead.
 */
package unnamed

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import galvinex.com.wallet.entity.TransactionDetail
import galvinex.com.wallet.entity.TransactionResponse

internal class TransactionResponseListener(
    val jd: JsonDeserializer<*>,
    val listener: RemoteCallbacks.ResponseListener<TransactionResponse>,
    val errorListener: RemoteCallbacks.ErrorCallback
) : RemoteCallbacks.ResponseListener<String> {
    override fun onResponse(t: String) {
        val gson = GsonBuilder().registerTypeAdapter(TransactionDetail::class.java, jd).create()

        try {
            val response = gson.fromJson(t, TransactionResponse::class.java)
            listener.onResponse(response)
        } catch (e: Exception) {
            e.printStackTrace()
            errorListener.onError(AuthorError("Parse error"))
        }
    }

}
