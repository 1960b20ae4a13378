/*
 * Builds a top-up screen: a three-column grid of fixed gold packages whose prices are filled in
 * from the billing provider, plus a button that checks the selected SKU with billing and hands the
 * result to the wallet API to credit the balance. onViewCreated drives setup, registers for login
 * events and, when the wallet API still holds a stored purchase item, replays it through
 * restorePurchase. selectedPosition is shared by row binding and the click listener, and
 * pendingLoginAction holds a deferred purchase until onUserLogin fires. Subclasses can react
 * through onPurchaseFinished after a successful credit.
 */
package galvinex.com.wallet.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import galvinex.com.common.R
import galvinex.com.common.account.LoginResponse
import galvinex.com.common.account.UserInfoHolder
import galvinex.com.wallet.entity.GoldProduct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.BillingProvider
import unnamed.LoginConstants
import unnamed.MessageDialog
import unnamed.OnItemClickListener
import unnamed.PurchaseListener
import unnamed.PurchaseRecord
import unnamed.PurchaseRequest
import unnamed.QueryListener
import unnamed.SkuDetails
import unnamed.UserPreferences
import unnamed.WalletApi
import unnamed.WalletStore

abstract class BaseTopupFragment : BaseWalletFragment() {
    private val purchaseHelper = WalletApi()
    // the billing implementation is looked up by class name
    val billingManager: BillingProvider = Class.forName("galvinex.com.mplus.billing.BillingManager").newInstance() as BillingProvider
    var userInfo: LoginResponse.UserInfo? = null
        private set
    /**
     * Index into the adapter's list of the highlighted package; it starts on the first entry and
     * is read both when binding rows and when buying.
     */
    var selectedPosition: Int = 0
    /**
     * Set by runAfterLogin and consumed once by onUserLogin; a second runAfterLogin before login
     * replaces the earlier action.
     */
    private var pendingLoginAction: Runnable? = null
    private val adapter = object : BaseItemAdapter<GoldProduct, BaseViewHolder>(R.layout.layout_top_up_value) {

        override fun convert(helper: BaseViewHolder, item: GoldProduct) {
            helper.setText(R.id.top_up_value, item.gold.toString())
            // Shows the price with each "000.00" replaced by "k", so a price of "10000.00" reads
            // "10k".
            helper.setText(R.id.top_up_pricing, item.pricing.replace("000.00", "k"))
            // Compares against the holder's current position, so a full notifyDataSetChanged is
            // needed for both the old and the new selection to repaint.
            if (selectedPosition == helper.adapterPosition) {
                helper.itemView.setBackgroundResource(R.drawable.checkbox_theme_checked)
                helper.setTextColorRes(R.id.top_up_value, R.color.white)
                helper.setTextColorRes(R.id.top_up_pricing, R.color.white)
                helper.setTextColorRes(R.id.top_up_desc, R.color.white)
            } else {
                helper.itemView.setBackgroundResource(R.drawable.checkbox_theme_unchecked)
                helper.setTextColorRes(R.id.top_up_value, R.color.theme)
                helper.setTextColorRes(R.id.top_up_desc, R.color.theme)
                helper.setTextColorRes(R.id.top_up_pricing, R.color.gray_text)
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so login events only reach the fragment
        // while its view exists.
        EventBus.getDefault().register(this)
        // A null user means not logged in; the top-up button then goes through runAfterLogin
        // instead of buying directly.
        userInfo = UserPreferences(context).user
        updateBalance(balance)

        // The list is given to the adapter before prices are queried, so the price callback can
        // refresh the same rows in place.
        val list = createTopupItems()
        setupRecyclerView(list)
        loadPrices(list)
        requireView().findViewById<TextView>(R.id.btn_top_up).setOnClickListener { if (userInfo == null) runAfterLogin(LoginConstants.LAUNCHER.code8, Runnable { purchaseSelectedItem() }) else purchaseSelectedItem() }
        // 处理上次退出页面时支付成功，but充值失败的case
        val purchaseItem: String? = purchaseHelper.purchaseItem
        // A non-null item means an earlier purchase was not credited; the store key is cleared and
        // the credit is retried with a progress dialog showing.
        if (null != purchaseItem) {
            (WalletStore.Companion).remove(context, "refreshTopup")
            showProgressDialog2()
            restorePurchase(purchaseItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    open fun onPurchaseFinished() {
    }

    @Subscribe
    fun onUserLogin(event: UserInfoHolder) {
        userInfo = event.userInfo
        // Runs the deferred action at most once, then clears it so later login events add nothing.
        pendingLoginAction?.run()
        pendingLoginAction = null
    }

    fun runAfterLogin(code: Int, runnable: Runnable) {
        // The action only runs when a UserInfoHolder event later arrives through onUserLogin.
        LoginConstants.LAUNCHER.launch(context, code)
        pendingLoginAction = runnable
    }

    private fun purchaseSelectedItem() {
        // Buys whatever package sits at selectedPosition; the dialog shown next is dismissed by
        // the failure branch or by the wallet callbacks.
        val product = adapter.getItem(selectedPosition)
        showProgressDialog2()
        billingManager.isPurchased(product.skuId, object : PurchaseListener {
            override fun onPurchased(skuDetails: SkuDetails?) {
                if (null != skuDetails) {
                    handlePurchaseResult(skuDetails, product.gold)
                }
            }

            override fun onFailed(skuDetails: SkuDetails?) {
                dismissProgressDialog()
            }

        })
    }

    private fun showProgressDialog2() {
        dialog = ProgressDialog.show(activity, "", getString(R.string.loading), true, false)
        dialog.show()

    }

    /**
     * Picks the catalog code from the type of the "object" argument, 2 for a UserItem, 4 for a
     * NewsItem2 and 1 otherwise, then sends it with the SKU id, token and user to the wallet API.
     */
    private fun handlePurchaseResult(skuDetails: SkuDetails, value: Int) {
        val item = arguments.getSerializable("object")
        val catalog: Int
        catalog = if (item is WalletApi.UserItem) {
            2
        } else if (item is WalletApi.NewsItem2) {
            4
        } else {
            1
        }
        purchaseHelper.purchase(catalog, item, skuDetails.skuId, skuDetails.token, userInfo, {
            // 支付成功
            if (isDestroyed) return@purchase
            dismissProgressDialog()
            updateBalance(it)
            onPurchaseFinished()
            // The success title is formatted with the gold count of the package that was bought.
            MessageDialog(context, R.drawable.ic_topup_succeed, getString(R.string.title_top_up_succeed, value), getString(R.string.content_top_up_succeed)).show()
        }, {
            if (isDestroyed) return@purchase
            dismissProgressDialog()
            MessageDialog(context, R.drawable.ic_topup_succeed, getString(R.string.title_top_up_failed), getString(R.string.content_top_up_failed)).show()
        })
    }

    private fun restorePurchase(s: String) {
        // Unlike handlePurchaseResult, the success title here is formatted with the value the
        // callback passes, since no package is known.
        purchaseHelper.topUpWithRetry(s, 0, {
            // 支付成功
            if (isDestroyed) return@topUpWithRetry
            dismissProgressDialog()
            updateBalance(it)
            onPurchaseFinished()
            MessageDialog(context, R.drawable.ic_topup_succeed, getString(R.string.title_top_up_succeed, it), getString(R.string.content_top_up_succeed)).show()
        }, {
            if (isDestroyed) return@topUpWithRetry
            dismissProgressDialog()
            MessageDialog(context, R.drawable.ic_topup_succeed, getString(R.string.title_top_up_failed), getString(R.string.content_top_up_failed)).show()
        })
    }

    private fun createTopupItems(): List<GoldProduct> {
        val list = ArrayList<GoldProduct>()

        // Fixed packages pairing a gold count with its in-app SKU id; their prices arrive later
        // from the billing query.
        val goldProducts = arrayOf(
                GoldProduct(3, "mg_gold_3"),
                GoldProduct(33, "mg_gold_33"),
                GoldProduct(103, "mg_gold_103"),
                GoldProduct(183, "mg_gold_183"),
                GoldProduct(343, "mg_gold_343"),
                GoldProduct(693, "mg_gold_693"))

        for (goldProduct in goldProducts) {
            list.add(goldProduct)
        }

        return list
    }

    private fun loadPrices(list: List<GoldProduct>) {
        val skuIds = ArrayList<String>()
        // Maps SKU id to product so each returned record updates its product directly; records
        // with an unknown SKU are skipped.
        val productsBySku: MutableMap<String, GoldProduct> = HashMap()
        for (product in list) {
            productsBySku[product.skuId] = product
            skuIds.add(product.skuId)
        }
        billingManager.startPurchase(activity, object : PurchaseRequest {
            override fun onReady() {
                // The query runs only after the billing connection reports ready; a null result
                // leaves all prices unchanged.
                billingManager.querySkus("inapp", skuIds, object : QueryListener {
                    override fun onResult(records: List<PurchaseRecord>?) {
                        if (records != null) {
                            for (purchaseRecord in records) {
                                val product = productsBySku[purchaseRecord.sku]
                                product?.pricing = purchaseRecord.price
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                })
            }
        }, null)
    }

    private fun setupRecyclerView(list: List<GoldProduct>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 3)
        adapter.setNewData(list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemClick(adapter: BaseItemAdapter<*, *>, view: View?, position: Int) {
                // Stores the tapped index and repaints every row so the highlight moves.
                selectedPosition = position
                adapter.notifyDataSetChanged()
            }

        })
    }
}
