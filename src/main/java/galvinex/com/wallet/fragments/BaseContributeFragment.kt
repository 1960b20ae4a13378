/*
 * Runs a contribution or payment of getAmount() for the object passed in the fragment arguments,
 * going through login and top-up when needed. setFrom picks the mode and starts the flow: a
 * logged-in user goes straight to contribute, otherwise login launches and the UserInfoHolder
 * event resumes it. contribute checks the cached balance, fetches it again when short, and either
 * pays or opens the top-up dialog; a ResponseCode event after top-up then finishes the pending
 * payment. EventBus registration runs from onViewCreated to onDestroyView, so events arrive only
 * while the view exists.
 */
package galvinex.com.wallet.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import galvinex.com.common.R
import galvinex.com.common.account.LoginResponse
import galvinex.com.common.account.UserInfoHolder
import galvinex.com.common.base.BaseTerminalActivity
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.LoginConstants
import unnamed.MessageDialog
import unnamed.ResponseCode
import unnamed.TypedValue
import unnamed.UserPreferences
import unnamed.WalletApi
import unnamed.WalletStore

abstract class BaseContributeFragment : BaseWalletFragment() {

    /**
     * Set by goTopUp and cleared on the next top-up event with a logged-in user, so a ResponseCode
     * event submits payment only after goTopUp ran.
     */
    private var pendingTopup: Boolean = false
    /**
     * Mode flag; code7 selects the contribute texts in submitContribution, any other value the
     * payment texts.
     */
    private var from = LoginConstants.LAUNCHER.code7

    fun getFrom(): Int {
        return from
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    fun goTopUp() {
        log("go top up")
        pendingTopup = true
        // The dialog is added 200 ms later and skipped if the fragment was destroyed in the
        // meantime; it gets a copy of this fragment's arguments.
        Handler().postDelayed({
            if (isDestroyed) {
                return@postDelayed
            }
            val topup = TopupDialogFragment()
            topup.arguments = Bundle(arguments)
            (activity as BaseTerminalActivity).addFragment(topup)
        }, 200)

    }

    @Subscribe
    fun onTopupSucceed(resp: ResponseCode) {
        // The event's code is taken as the new balance before any pending payment is submitted.
        setBalance(resp.code)
        updateBalance(balance)
        if (pendingTopup && getUserInfo() != null) {
            pendingTopup = false
            val amount = getAmount()
            val user = getUserInfo()
            submitContribution(amount, user!!)
        }
    }

    fun setFrom(from: Int) {
        this.from = from
        // code10 clears the "onMakingPayment" store entry; every other mode clears
        // "onContributing".
        if (from == LoginConstants.LAUNCHER.code10) {
            (WalletStore.Companion).remove(context, "onMakingPayment")
        }
        else {
            (WalletStore.Companion).remove(context, "onContributing")
        }
        val user = getUserInfo()
        if (user != null) {
            contribute(user)
        }
        else {
            LoginConstants.LAUNCHER.launch(context, from)
        }
    }

    @Subscribe
    fun onUserLogin(holder: UserInfoHolder) {
        val user = holder.userInfo
        if (user != null) {
            contribute(user)
        }
    }

    /**
     * Pays at once when the cached balance covers the amount, otherwise fetches it: a negative
     * code shows an error, a code at or above the amount pays, and anything lower clears
     * "insufficientBalance" and opens top-up. Example: amount 50, cached 20, fetched 60 leads to
     * payment.
     */
    private fun contribute(user: LoginResponse.UserInfo) {
        val amount = getAmount()
        if (balance < amount) {
            showProgressDialog()
            val api = WalletApi()
            api.fetchBalance { code ->
                if (isDestroyed) {
                    return@fetchBalance
                }
                dismissProgressDialog()
                if (code < 0) {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                }
                else if (code >= amount) {
                    submitContribution(amount, user)
                }
                else {
                    (WalletStore.Companion).remove(context, "insufficientBalance")
                    goTopUp()
                }
            }
        }
        else {
            submitContribution(amount, user)
        }
    }

    private fun getUserInfo(): LoginResponse.UserInfo? {
        return UserPreferences(context).getUser()
    }

    abstract fun getAmount(): Int

    /**
     * UserItem maps to the purchase type, NewsItem2 to the subscription type, and anything else to
     * 1.
     */
    open fun getFromType(obj: Any): Int {
        if (obj is WalletApi.UserItem) {
            return WalletApi.CONSTANTS.getPurchaseType()
        }
        else if (obj is WalletApi.NewsItem2) {
            return WalletApi.CONSTANTS.getSubscriptionType()
        }
        else {
            return 1
        }
    }

    /**
     * Negative amounts stop with a toast, while zero passes; the "object" argument is sent with
     * the amount and the user's nickname and picture.
     */
    fun submitContribution(amount: Int, user: LoginResponse.UserInfo) {
        if (amount < 0) {
            Toast.makeText(context, R.string.invalid_input, Toast.LENGTH_LONG).show()
            return
        }
        val obj: Serializable = arguments.getSerializable("object")
        val fromType = getFromType(obj)
        showProgressDialog()
        val api = WalletApi()
        // The success callback posts a TypedValue event before its destroyed check, so listeners
        // hear of the payment even when no dialog can be shown.
        api.pay(fromType, obj, amount, user.nickname, user.profilePic, false, { code ->
            EventBus.getDefault().post(TypedValue(fromType, obj))
            if (isDestroyed) {
                return@pay
            }
            dismissProgressDialog()
            MessageDialog(context,
                    R.drawable.ic_contribute_succeed,
                    if (from == LoginConstants.LAUNCHER.code7) {
                        getString(R.string.title_contribute_succeed, amount)
                    }
                    else {
                        getString(R.string.title_payment_succeed, amount)
                    },
                    if (from == LoginConstants.LAUNCHER.code7) {
                        getString(R.string.content_contribute_succeed)
                    }
                    else {
                        getString(R.string.content_payment_succeed)
                    },
                    DialogInterface.OnDismissListener {
                        activity.finish()
                    }).show()

        }, { resp ->
            if (isDestroyed) {
                return@pay
            }
            dismissProgressDialog()
            val title: String
            // 110806: already purchased
            if (resp != null && resp.status == 110806) {
                EventBus.getDefault().post(TypedValue(fromType, obj))
                title = getString(R.string.has_already_purchased)
            }
            else if (resp != null && resp.msg != null) {
                // Without that status the server's message becomes the title; with no message, a
                // failure title for the current mode is used.
                title = resp.msg
            }
            else if (from == LoginConstants.LAUNCHER.code7) {
                title = getString(R.string.title_contribute_failed)
            }
            else {
                title = getString(R.string.title_payment_failed)
            }

            MessageDialog(context,
                    R.drawable.ic_insufficient_gold,
                    title,
                    getString(R.string.content_contribute_failed),
                    DialogInterface.OnDismissListener {
                        // Dismissing the failure dialog calls onRetryTopup, which does nothing
                        // unless a subclass overrides it.
                        onRetryTopup()
                    }).show()
        })
    }

    open fun onRetryTopup() {

    }
}
