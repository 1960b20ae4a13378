/*
 * Parses the response body as JSON, reads data.autoRenewing, and reports that value as the premium
 * state with an empty message.
 */
package unnamed

import common.JsonUtils
import common.network.PremiumCallback
import org.json.JSONObject

internal class SubscriptionSuccessListener(val callback: PremiumCallback) :
    RemoteCallbacks.ResponseListener<String> {
    override fun onResponse(response: String?) {
        val jsonObject = JsonUtils.companion.getJsonObject(JSONObject(response), "data")
        val isSubscribe = JsonUtils.companion.getBoolean(jsonObject, "autoRenewing")
        callback.onPremiumChecked(isSubscribe, "")
    }
}
