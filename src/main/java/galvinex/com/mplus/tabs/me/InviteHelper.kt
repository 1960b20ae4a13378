/*
 * Builds an invitation link for the current user and offers it through a share dialog.
 * inviteFriends uses the activity's content root as the dialog anchor and hands off to
 * startInvite. startInvite reports analytics and asks ApiClient for the invitation code. It then
 * either reuses a short link cached in GeneralStorage or asks Firebase Dynamic Links to shorten a
 * new one. A freshly shortened link is cached for later calls; if shortening fails, the long
 * dynamic link is shared and not cached. Every path that yields a link ends in showShareDialog,
 * which writes the message with the user's nickname and notifies the optional callback on
 * dismissal. The work runs in asynchronous callbacks, so startInvite returns before anything is
 * shown.
 */
package galvinex.com.mplus.tabs.me

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.galvinex.solat.Analytics
import com.galvinex.solat.storage.GeneralStorage

import common.network.ApiClient
import common.network.InvitationCallback
import common.network.PremiumCallback

import galvinex.com.mplus.R

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import unnamed.Logger
import unnamed.ShareDialog
import com.google.firebase.dynamiclinks.ShortDynamicLink
import unnamed.UserPreferences

class InviteHelper {

    companion object {
        fun inviteFriends(context: Activity, from: String, callback: PremiumCallback?) {
            // The content root serves as the anchor view; the cast needs it to be a ViewGroup.
            val viewGroup = context.findViewById<View>(android.R.id.content) as ViewGroup
            startInvite(context, viewGroup, from, callback)
        }

        fun startInvite(context: Activity, view: ViewGroup, from: String, callback: PremiumCallback?) {
            Analytics.reportWithValue(context, "InviteFriends", from)

            logEvent("load invitation code")
            ApiClient().loadInvitationCode(object : InvitationCallback {
                override fun onInvitationResult(success: Boolean, code: String?, point: Int, updateTime: Long) {

                    // A null or empty code only shows an "error" toast, with no dialog and no
                    // callback; success, point and updateTime are not consulted.
                    if (code != null && code.isNotEmpty()) {
                        val storage = GeneralStorage(context)
                        // An empty string means no link has been built yet. The cache key does not
                        // include the code, so a stored link is reused even if the server later
                        // returns a different code.
                        var link: String = storage.getString("shortLink_v2", "")!!

                        // A short link created earlier is reused
                        if (link.isNotEmpty()) {
                            logEvent("do share")
                            showShareDialog(context, view, link, callback)

                        } else {
                            logEvent("get short link with code $code")
                            // The link domain depends on the package name: the first domain for
                            // com.galvinex.solat, the second for any other package.
                            val domain = if ("com.galvinex.solat" == context.packageName) "links-primary.example" else "links-secondary.example"
                            // The builder is kept in a local because the failure branch reuses it
                            // to build the unshortened link; the invitation code travels as the
                            // invitationCode query parameter.
                            val builder = FirebaseDynamicLinks.getInstance()
                                    .createDynamicLink().setLink(Uri.parse("http://www.invite-site.example/invitation.html?invitationCode=$code"))
                                    .setDynamicLinkDomain(domain)
                                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder(context.packageName).setMinimumVersion(190).build())
                                    .setIosParameters(DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID").setAppStoreId("APP_STORE_ID").setMinimumVersion("1.3.0").build())

                            // The listener is scoped to the activity, so Play Services drops it if
                            // the activity stops before the task completes, and then no dialog
                            // appears.
                            builder.buildShortDynamicLink().addOnCompleteListener(context, OnCompleteListener<ShortDynamicLink> {
                                if (it.isSuccessful) {
                                    link = it.result.shortLink.toString()
                                    // Only a shortened link is cached; the long fallback below is
                                    // not stored, so the next invite tries shortening again.
                                    storage.putString("shortLink_v2", link)
                                    logEvent("link -> $link")
                                    showShareDialog(context, view, link, callback)

                                } else {
                                    it.exception?.printStackTrace()
                                    logEvent("get short link failed")
                                    // Fall back to the long link
                                    val shortLink = builder.buildDynamicLink()
                                    // If no long link is produced, the flow ends without a dialog
                                    // or callback.
                                    if (shortLink != null) {
                                        link = shortLink.uri.toString()
                                        showShareDialog(context, view, link, callback)
                                    }
                                }
                            })
                        }

                    } else {
                        Toast.makeText(context, "error", Toast.LENGTH_LONG).show()
                    }
                }
            }, false)
        }

        private fun logEvent(msg: String) {
            // Every message goes out under the INVITE_HELPER tag.
            Logger.log("INVITE_HELPER", msg)
        }

        private fun showShareDialog(activity: Activity, view: View, link: String, callback: PremiumCallback?) {
            // The dialog is attached to the content root, while the passed view is the anchor. The
            // two differ only when startInvite is called with some other view.
            val viewGroup = activity.findViewById<View>(android.R.id.content) as ViewGroup
            val userPrefs = UserPreferences(activity)
            val user = userPrefs.getUser()
            // Without a stored user or nickname, the share_message_i string stands in for the
            // name.
            val nickname = user?.nickname ?: activity.getString(R.string.share_message_i)
            // The message is the share_message text formatted with the name, then a newline, then
            // the link.
            val string = activity.getString(R.string.share_message, nickname) + "\n" + link

            val shareDialog = ShareDialog(activity, string, "dialog", "")
            shareDialog.show(viewGroup, view, PopupWindow.OnDismissListener {
                // The callback gets true and an empty string on any dismissal, whether or not
                // anything was actually shared.
                callback?.onPremiumChecked(true, "")
            })
        }
    }
}
