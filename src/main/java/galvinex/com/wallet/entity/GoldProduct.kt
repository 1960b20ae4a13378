package galvinex.com.wallet.entity

/**
 * One gold pack of the top-up grid: the amount of gold credited and the billing SKU that buys it.
 * [pricing] is the localized price text filled in once billing has answered the price query
 * (empty until then).
 */
class GoldProduct(val gold: Int, val skuId: String) {
    var pricing: String = ""
}
