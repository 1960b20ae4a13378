/*
 * Client for the server's wallet endpoints: balance lookup, subscription check, credit payment,
 * store-purchase top-up and transaction history. Each method starts from the base body returned by
 * getParams() and adds its own fields. fetchBalance, pay, topUpWithRetry and fetchHistory hand
 * their request to the application's onEvent. A successful balance-changing response posts the new
 * balance on EventBus, stores it in creditBalance and only then invokes the caller's lambda. Store
 * purchases run purchase → submitPurchase → topUpWithRetry. That path saves the body with
 * setPurchaseItem before sending and clears it once a response arrives or retries run out.
 */
package unnamed

import com.galvinex.solat.common.ServerUrls
import common.network.ApiClient
import common.network.PremiumCallback
import csu.org.dependency.volley.DefaultApplication
import csu.org.dependency.volley.HttpRequest
import csu.org.dependency.volley.JsonRequest
import galvinex.com.common.BaseResponse
import galvinex.com.common.account.LoginResponse
import galvinex.com.wallet.entity.TopUpResponse
import galvinex.com.wallet.entity.TransactionResponse
import java.io.Serializable
import java.security.MessageDigest
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WalletApi : ApiClient() {

    /**
     * Author name and picture. pay() and buildPurchaseData read these getters through the UserItem
     * and NewsItem2 subtypes.
     */
    interface UserProfile : Serializable {
        fun getUserName(): String
        fun getUserProfile(): String
    }

    interface UserItem : UserProfile {
        fun getUserId(): String
    }

    interface NewsItem2 : UserProfile {
        fun getNewsId(): String
        fun getTitle(): String
        fun getType(): Int
        fun getSubType(): Int
    }

    /** A paid post: pay() and top-ups send its id, title, type and author as the purchased item. */
    interface PaidContent : NewsItem2

    interface Priceable : Serializable {
        fun getPrice(): Int
    }

    /**
     * Highest retryTime that topUpWithRetry still retries after. A flow started at 0 sends at most
     * 11 requests.
     */
    private val maxRetries = 10

    /**
     * Sends only the base params. A response with data broadcasts, caches and returns the balance,
     * and a transport error returns -1. A response with null data calls nothing back.
     */
    fun fetchBalance(lambda: (Int) -> Unit) {
        val url = ServerUrls.baseUrl + "system/wallet/balance"
        val request = JsonRequest(
            url, TopUpResponse::class.java, getParams().toString(),
            object : RemoteCallbacks.ResponseListener<TopUpResponse> {
                override fun onResponse(t: TopUpResponse) {
                    if (null != t.data) {
                        val newBalance = t.data.balance
                        EventBus.getDefault().post(IntValueHolder(newBalance))
                        creditBalance = newBalance
                        lambda.invoke(newBalance)
                    }
                }
            },
            BalanceErrorListener(lambda)
        )

        DefaultApplication.getInstance().onEvent(request)

    }

    /**
     * Builds a server-side check of a subscription: sku is sent as item and the token as receipt,
     * with channel "google". The listeners then report autoRenewing, or false on error.
     */
    fun verifySubscription(sku: String, token: String, callback: PremiumCallback) {
        val params = getParams()
        params.put("item", sku)
        params.put("receipt", token)
        params.put("channel", "google")
        val url = ServerUrls.baseUrl + "system/wallet/subscription/verified"
        HttpRequest(
            url, params.toString(), SubscriptionSuccessListener(callback), SubscriptionErrorListener(callback)
        )
    }

    /**
     * Spends amount of credit on obj. A response with null data goes to failure with the whole
     * response. Otherwise the new balance is broadcast, cached and passed to lambda. Transport
     * errors call failure(null).
     */
    fun pay(type: Int, obj: Any, amount: Int, userName: String, userPicture: String, vipFlag: Boolean, lambda: (Int) -> Unit, failure: (BaseResponse?) -> Unit) {
        val params = getParams()
        params.put("type", type)
        params.put("price", amount)

        // obj must be a UserItem or NewsItem2. createSign reads "item" with getString, which
        // throws JSONException when the key is absent.
        if (obj is UserItem) {
            params.put("item", obj.getUserId())
        }

        // If obj implements both interfaces, the news id wins because it is put second and
        // overwrites "item".
        if (obj is NewsItem2) {
            params.put("item", obj.getNewsId())
        }

        // Must be set before createSign, which reads quantity back into the signed string.
        params.put("quantity", 1)

        val userJson = JSONObject()
        userJson.put("name", userName)
        userJson.put("picture", userPicture)
        userJson.put("flag", if (vipFlag) 1 else 0)
        params.put("user", userJson)
        // The signature is computed after item, quantity and user are set but before "data" is
        // added. It covers only the fields createSign picks out.
        params.put("sign", createSign(params, type, amount))

        val data = buildPurchaseData(obj)

        if (null != data) {
            params.put("data", data)
        }

        val url = ServerUrls.baseUrl + "system/wallet/pay"

        val request = JsonRequest(
            url, TopUpResponse::class.java, params.toString(),
            object : RemoteCallbacks.ResponseListener<TopUpResponse> {
                override fun onResponse(t: TopUpResponse) {
                    if (null == t.data) {
                        failure(t)
                    } else {
                        val newBalance = t.data.balance
                        EventBus.getDefault().post(IntValueHolder(newBalance))
                        creditBalance = newBalance
                        lambda.invoke(newBalance)
                    }
                }
            },
            NullErrorListener(failure)
        )
        DefaultApplication.getInstance().onEvent(request)
    }

    /**
     * params is already serialized, so every retry resends the identical text. Any server response
     * ends the flow. The saved purchase item is cleared first. Null data then calls failure with
     * the server msg. Otherwise the balance is posted as both ResponseCode and IntValueHolder,
     * cached and returned.
     */
    fun topUpWithRetry(params: String, retryTime: Int, lambda: (Int) -> Unit, failure: (String?) -> Unit) {
        val url = ServerUrls.baseUrl + "system/wallet/top-up"

        val request = JsonRequest(
            url, TopUpResponse::class.java, params,
            object : RemoteCallbacks.ResponseListener<TopUpResponse> {
                override fun onResponse(t: TopUpResponse) {
                    clearPurchaseItem()

                    if (null == t.data) {
                        failure(t.msg)
                    } else {
                        val newBalance = t.data.balance
                        EventBus.getDefault().post(ResponseCode(newBalance))
                        EventBus.getDefault().post(IntValueHolder(newBalance))
                        creditBalance = newBalance
                        lambda.invoke(newBalance)
                    }
                }
            },
            object : RemoteCallbacks.ErrorCallback {
                override fun onError(error: AuthorError) {
                    // Transport errors recurse with retryTime + 1. For example, starting from 0,
                    // the attempt made with retryTime 10 is the last one. After it fails, the
                    // saved item is cleared and failure(null) runs.
                    if (retryTime >= maxRetries) {
                        clearPurchaseItem()
                        failure(null)
                    } else {
                        topUpWithRetry(params, retryTime + 1, lambda, failure)
                    }
                }
            }
        )

        DefaultApplication.getInstance().onEvent(request)
    }

    /**
     * Reports a completed store purchase, starting the retry count at 0.
     */
    fun purchase(type: Int, item: Any?, skuId: String, receipt: String, user: LoginResponse.UserInfo?, lambda: (Int) -> Unit, failure: (String?) -> Unit) {
        submitPurchase(type, item, skuId, receipt, user, 0, lambda, failure)
    }

    /**
     * The same body text is passed to setPurchaseItem before the request goes out. topUpWithRetry
     * clears it when a response arrives or the retries end.
     */
    private fun submitPurchase(type: Int, item: Any?, sku: String, receipt: String, user: LoginResponse.UserInfo?, retryTime: Int, lambda: (Int) -> Unit, failure: (String?) -> Unit) {
        val params = getParams()
        params.put("txType", type)
        params.put("channel", "google")
        params.put("receipt", receipt)

        val purchaseData = buildPurchaseData(item)

        if (null != purchaseData) {
            params.put("data", purchaseData)
        }

        // Here "item" is the store sku, not the content id that pay() sends.
        params.put("item", sku)

        if (null != user) {
            val json = JSONObject()
            json.put("name", user.nickname)
            json.put("picture", user.profilePic)
            // The flag is always 0 here, whereas pay() sends 1 when vipFlag is true.
            json.put("flag", 0)
            params.put("user", json)
        }

        setPurchaseItem(params.toString())

        topUpWithRetry(params.toString(), retryTime, lambda, failure)
    }

    /**
     * Returns null only for a null item. Any other item yields an object: empty if it is neither a
     * NewsItem2 nor a UserItem, and holding both field groups if it is both.
     */
    private fun buildPurchaseData(item: Any?): JSONObject? {
        if (null == item) return null

        val data = JSONObject()

        if (item is NewsItem2) {
            data.put("postId", item.getNewsId())
            data.put("postTitle", item.getTitle())
            data.put("postType", item.getType())
            data.put("postSubType", item.getSubType())
        }
        if (item is UserItem) {
            data.put("authorId", item.getUserId())
            data.put("authorName", item.getUserName())
            data.put("authorPicture", item.getUserProfile())
            data.put("authorType", "PGC")
        }
        return data
    }

    // Upper-case MD5 hex of the payment fields, sent as "sign"
    private fun createSign(params: JSONObject, type: Int, amount: Int): String {
        // Concatenates app name, "Android", uid, type, item, quantity, amount and biz_no, with "-"
        // only before quantity, amount and biz_no. For example, type 4, item "p1", quantity 1 and
        // amount 50 give <app>Android<uid>4p1-1-50-<biz_no>. Each key must exist, or
        // getString/getInt throws.
        val sb = StringBuilder()
        sb.append(params.getString("app_name_"))
        sb.append("Android")
        sb.append(params.getString("uid"))
        sb.append(type)
        sb.append(params.getString("item"))
        sb.append("-")
        sb.append(params.getInt("quantity"))
        sb.append("-")
        sb.append(amount)
        sb.append("-")
        sb.append(params.getString("biz_no"))

        Logger.log("WALLET", sb.toString())

        val digest = MessageDigest.getInstance("MD5")
        val md5 = digest.digest(sb.toString().toByteArray())

        return HexEncoder.toHex(md5).uppercase(Locale.getDefault())
    }

    /**
     * Writes two hex digits per byte, high nibble first.
     */
    object HexEncoder {

        private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

        fun toHex(data: ByteArray, toLowerCase: Boolean = false): String {
            return with(StringBuilder(data.size * 2)) {
                data.forEach {
                    val i = it.toInt()
                    // The byte is sign-extended to Int, and masking with 0xf after the shift keeps
                    // only bits 4–7. So -1 (0xFF) still maps to "FF".
                    append(HEX_DIGITS[i shr 4 and 0xf])
                    append(HEX_DIGITS[i and 0xf])
                }
                // The digit table is upper case, so toLowerCase converts the finished string.
                toString().run { if (toLowerCase) lowercase(Locale.getDefault()) else this }
            }
        }
    }

    /**
     * Sends timestamp with the base params. TransactionResponseListener parses the raw string
     * response. errorListener receives both transport errors and parse errors.
     */
    fun fetchHistory(timestamp: Long, listener: RemoteCallbacks.ResponseListener<TransactionResponse>, errorListener: RemoteCallbacks.ErrorCallback) {
        val url = ServerUrls.baseUrl + "system/wallet/history"
        val params = getParams()
        params.put("timestamp", timestamp)


        val resultListener = TransactionResponseListener(WalletDataDeserializer, listener, errorListener)

        val httpRequest = HttpRequest(
            url,
            params.toString(),
            resultListener,
            errorListener
        )

        DefaultApplication.getInstance().onEvent(httpRequest)
    }

    /**
     * Stored in general storage under "credit_balance", defaulting to 0. Every get and set goes to
     * storage; there is no in-memory copy.
     */
    var creditBalance: Int
        get() = getGeneralStorage().getInt("credit_balance", 0)
        set(value) {
            getGeneralStorage().put("credit_balance", value)
        }

    /**
     * The transaction type codes are distinct powers of two: 1, 2, 4 and 8.
     */
    companion object CONSTANTS {
        private val TYPE_PURCHASE = 1
        private val TYPE_SUBSCRIPTION = 2
        private val TYPE_TOP_UP = 4
        private val TYPE_REWARD = 8

        fun getPurchaseType(): Int {
            return TYPE_PURCHASE
        }

        fun getSubscriptionType(): Int {
            return TYPE_SUBSCRIPTION
        }

        fun getTopUpType(): Int {
            return TYPE_TOP_UP
        }

        fun getRewardType(): Int {
            return TYPE_REWARD
        }

        /** Pay-per-view payments are sent with the top-up type (PayFragment.getFromType). */
        fun getPayPerViewType(): Int {
            return TYPE_TOP_UP
        }
    }
}
