/*
 * Base screen for sending feedback: subclasses add input rows and supply the starting JSON, and
 * this class adds the remark, user id and e-mail before posting it. One overlay input field is
 * shared by the comment and e-mail rows. Tapping a row opens the overlay loaded with that row's
 * text, and hiding it copies the edited text back into the row that currentType names. On submit,
 * a typed e-mail is checked, the account e-mail is fetched when a user is stored, and sendFeedback
 * posts the request and reports the outcome. addInputView must run after onViewCreated, since its
 * listeners use mInputMethodManager and the fragment's view.
 */
package com.galvinex.solat.feedback

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseFragment
import galvinex.com.common.account.UserApi
import galvinex.com.common.base.MenuResourceProvider
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import unnamed.RemoteCallbacks
import unnamed.UserPreferences

public abstract class BaseFeedbackFragment : BaseFragment(), MenuResourceProvider {

    lateinit var mInputMethodManager: InputMethodManager;

    private var content: String = ""

    override fun getMenuResId(): Int {
        return R.menu.invisible_menu;
    }

    public override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.layout_base_feedback, container, false);
    }

    public override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle);

        mInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Closes the overlay, writes the edited text back to the row chosen by currentType and
        // hides the keyboard; the backdrop and the hide button both use it.
        val onClickListener = fun(_: View) {
            (view?.findViewById(R.id.group_comment) as RelativeLayout?)?.visibility = View.GONE;
            if (currentType == commentType) {
                (view!!.findViewById(R.id.feedback_comment_tv) as TextView?)?.text =
                        (view?.findViewById(R.id.feedback_comment_input) as EditText).text;
            }
            if (currentType == emailType) {
                (view!!.findViewById(R.id.feedback_email_tv) as TextView?)?.text =
                        (view?.findViewById(R.id.feedback_comment_input) as EditText).text;
            }


            mInputMethodManager.hideSoftInputFromWindow((view?.findViewById(R.id.feedback_comment_input) as EditText).windowToken, 0);

        }
        (view?.findViewById(R.id.group_comment) as RelativeLayout?)?.setOnClickListener(onClickListener);
        (view?.findViewById(R.id.feedback_comment_hide_btn) as ImageView?)?.setOnClickListener(onClickListener);

        (view?.findViewById(R.id.btn_submit) as TextView?)?.setOnClickListener(fun(v: View) {
            submitFeedback();
        })
    }

    fun isValidEmail(email: String): Boolean {
        val PATTERN = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE)
        val m = PATTERN.matcher(email)

        return m.matches()
    }

    open fun submitFeedback() {
        val email = (view?.findViewById(R.id.feedback_email_tv) as TextView?)?.text?.toString() ?: "";
        // An empty e-mail skips the check; only a non-empty one that fails it stops the submit,
        // before any progress dialog appears.
        if (email.length > 0 && !isValidEmail(email)) {
            Toast.makeText(context, R.string.not_valid_email, Toast.LENGTH_LONG).show();
            return;
        }

        showProgressDialog();

        val userPreferences = UserPreferences(context);
        val userInfo = userPreferences.user;
        // With no stored user, the feedback is sent without a uid or account e-mail.
        if (userInfo == null) {
            sendFeedback(null, null);
        } else {
            // The server's user record is asked for the account e-mail; a missing or empty
            // "datas.email", a JSON error or a failed request all fall through to sending with the
            // uid only.
            UserApi().fetchUserInfo(userInfo.id.toString(), RemoteCallbacks.ResponseListener { response: String ->

                try {
                val jsonObject = JSONObject(response);
                if (jsonObject.has("datas") && !jsonObject.isNull("datas")) {
                    val userData = jsonObject.getJSONObject("datas");
                    if (userData.has("email") && !userData.isNull("email")) {
                        val userEmail = userData.getString("email");
                        if (userEmail != null && userEmail.length > 0) {
                            this.sendFeedback(userInfo.id.toString(), userEmail);
                            return@ResponseListener;
                        }
                    }
                }
                } catch (e: JSONException) {
                }

                sendFeedback(userInfo.id.toString(), null);

            }, RemoteCallbacks.ErrorCallback {
                this.sendFeedback(userInfo.id.toString(), null);
            });
        }
    }

    fun sendFeedback(uid: String?, account: String?) {
        val params = buildFeedbackJson();
        params.put("remark", "${(view?.findViewById(R.id.feedback_comment_tv) as TextView?)?.text}");
        params.put("uId", uid);

        val email = (view?.findViewById(R.id.feedback_email_tv) as TextView?)?.text?.toString() ?: "";
        // The account's e-mail comes first, the typed one is appended after ";"
        params.put("email", if (account != null) "${account}${if (email.isEmpty()) "" else ";${email}"}" else "${email}");
        FeedbackRequest().postFeedback(params, RemoteCallbacks.ResponseListener { response: String ->
            if (isDestroyed) {
                return@ResponseListener;
            };
            dismissProgressDialog();
            val jsonObject = JSONObject(response);
            // Any positive "status" counts as success; a missing, null, zero or negative status
            // shows the failure toast.
            if (jsonObject.has("status") && !jsonObject.isNull("status") && jsonObject.getInt("status") > 0) {
                onFeedbackSent();
            } else {
                Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }, RemoteCallbacks.ErrorCallback {
            if (isDestroyed) {
                return@ErrorCallback;
            }
            Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        });
    }

    /**
     * Dismissing the thank-you dialog in any way finishes the hosting activity.
     */
    open fun onFeedbackSent() {
        AlertDialog.Builder(context)
                .setTitle(R.string.title_thank_you)
                .setMessage(R.string.thanks_for_feedback)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                .setOnDismissListener { this@BaseFeedbackFragment.activity.finish() }
                .show();
    }

    /**
     * Subclasses return the base request body; sendFeedback then adds "remark", "uId" and "email"
     * to it, replacing any keys of those names.
     */
    @Throws(JSONException::class)
    abstract fun buildFeedbackJson(): JSONObject;

    // Which text view the shared input field is currently editing
    var currentType: Int = 0
    /**
     * commentType and emailType name the two rows the overlay can edit; currentType starts out
     * equal to commentType.
     */
    var commentType: Int = 0
    val emailType: Int = 1

    /**
     * Appends the row to the container and wires whichever of the comment and e-mail text views it
     * holds; a row with neither gets no listeners.
     */
    fun addInputView(view: View) {
        (this@BaseFeedbackFragment.view?.findViewById(R.id.container) as LinearLayout?)?.addView(view)

        val commentView = view.findViewById(R.id.feedback_comment_tv) as TextView?;
        if (commentView != null) {
            commentView.setOnClickListener(fun(v: View) {

                // The overlay takes this row's hint and text, so editing resumes from what was
                // last written back.
                currentType = commentType
                (this@BaseFeedbackFragment.view?.findViewById(R.id.group_comment) as RelativeLayout?)?.visibility = View.VISIBLE;
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.requestFocus()
                };
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.hint = commentView.hint
                };
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.setText(commentView.text)
                };
                mInputMethodManager.showSoftInput((this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?), InputMethodManager.SHOW_IMPLICIT)
            });
        }
        val emailView = view.findViewById(R.id.feedback_email_tv) as TextView?;
        if (emailView != null) {
            emailView.setOnClickListener(fun(v: View) {

                // The e-mail row sets a fixed optional-e-mail hint on the overlay instead of its
                // own hint.
                currentType = emailType
                (this@BaseFeedbackFragment.view?.findViewById(R.id.group_comment) as RelativeLayout?)?.visibility = View.VISIBLE;
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.requestFocus()
                };
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.hint = context.getString(R.string.email_optional)
                };
                (this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?)?.let {
                    it.setText(emailView.text)
                };
                mInputMethodManager.showSoftInput((this@BaseFeedbackFragment.view?.findViewById(R.id.feedback_comment_input) as EditText?), InputMethodManager.SHOW_IMPLICIT)
            });
        }
    }
}
