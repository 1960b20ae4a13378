/*
 * Gson deserializer that keeps each TransactionDetail as the raw JSON text of its element.
 * deserialize delegates to toWalletData, which wraps json.toString() without reading fields or
 * using the type or the context.
 */
package unnamed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import galvinex.com.wallet.entity.TransactionDetail
import java.lang.reflect.Type

internal object WalletDataDeserializer : JsonDeserializer<TransactionDetail> {


    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TransactionDetail {
        return toWalletData(json, typeOfT, context)
    }

    fun toWalletData(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TransactionDetail {
        return TransactionDetail(json.toString())
    }
}
