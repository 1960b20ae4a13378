/*
 * Runs a social sign-in for a subclass-supplied layout and turns the server's reply into a stored
 * user. At creation it walks the content view tree, and each view whose tag is a String becomes a
 * login button whose tag is passed to LoginProviderFactory. The chosen provider reports to
 * loginListener, which forwards credentials to UserApi.socialLogin. A successful reply is parsed
 * into LoginResponse.UserInfo and saved through UserPreferences. After the WalletApi balance call
 * returns, the user is handed to onUserLoaded and posted on the EventBus. A progress dialog covers
 * the span from the provider's login call to the server's answer, and the destroyed flag keeps
 * late callbacks away from the dialog.
 */
package galvinex.com.common.account

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.galvinex.solat.Analytics
import common.JsonUtils
import galvinex.com.common.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import unnamed.AuthorError
import unnamed.LogUtils
import unnamed.RemoteCallbacks
import unnamed.UserPreferences
import unnamed.WalletApi

abstract class BaseLoginActivity : AppCompatActivity() {

    lateinit var userManager: UserPreferences
    private var progressDialog: ProgressDialog? = null
    private var loginHandler: LoginProvider? = null
    /**
     * Set only in onDestroy; the response listener and hideProgress read it so a finished activity
     * does not touch its dialog.
     */
    var destroyed = false; private set

    abstract fun getLayoutId(): Int
    abstract fun onUserLoaded(userInfo: LoginResponse.UserInfo)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Must be assigned before any login reply arrives, because the response handler saves the
        // user through it.
        userManager = UserPreferences(this)
        // android.R.id.content holds the layout set just above, so the scan covers the whole
        // subclass layout.
        registerListener(findViewById(android.R.id.content))
    }

    /**
     * A view with a String tag gets the click listener and its children are not scanned; views
     * without one are descended into only when they are ViewGroups. Example: an untagged
     * LinearLayout holding a Button tagged "x" ends with the Button calling startLogin("x").
     */
    fun registerListener(view: View?) {
        if (view == null) return
        if (view.tag == null || view.tag !is String) {
            if (view is ViewGroup) {
                val n = view.childCount
                for (i in 0..n) {
                    registerListener(view.getChildAt(i))
                }
            }
        } else {
            view.setOnClickListener(clickListener)
        }
    }

    // the view's tag names the login platform
    private val clickListener = View.OnClickListener { v ->
        startLogin(v.tag as String)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }

    override fun onResume() {
        super.onResume()
        Analytics.startSession(this)
    }

    override fun onPause() {
        super.onPause()
        Analytics.endSession(this)
    }

    fun startLogin(platformName: String) {
        // Each call replaces the previous handler, so only the most recent provider receives
        // activity results; a null from the factory ends the call before the dialog is shown.
        loginHandler = LoginProviderFactory.create(platformName, this, loginListener)
        if (loginHandler == null) {
            return
        }
        showProgress()
        loginHandler?.login()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Providers that start another activity get their result through this forward.
        loginHandler?.onActivityResult(requestCode, resultCode, data)
    }

    private val loginListener = object : LoginProvider.LoginCallback {
        override fun onLoginSucceeded(platformName: String, userInfo: UserDetail, token: String) {
            try {
                requestLogin(platformName, userInfo, token)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        override fun onLoginFailed() {
            Toast.makeText(this@BaseLoginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
            hideProgress()
        }
    }

    /**
     * Both callbacks given to socialLogin hide the dialog and show a toast on failure.
     */
    private fun requestLogin(platformName: String, userInfo: UserDetail?, token: String) {
        if (userInfo == null) return
        val responseListener = object : RemoteCallbacks.ResponseListener<String> {
            override fun onResponse(response: String?) {
                // A reply that arrives after onDestroy is dropped.
                if (destroyed) {
                    return
                }
                hideProgress()
                val json: JSONObject
                try {
                    json = JSONObject(response)
                } catch (e: Exception) {
                    Toast.makeText(this@BaseLoginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
                    return
                }

                // Only a numeric status of 1 counts as success; a missing status or any other
                // value shows the failure toast.
                if (json.has("status") && json.getInt("status") == 1) {
                    val data = json.getJSONObject("data")
                    val loginResult = LoginResponse.UserInfo()
                    // id, nickName and picture are required, because getString throws when they
                    // are absent. If one is missing, saveUser is skipped and the failure toast
                    // is shown instead of reporting the user.
                    try {
                        loginResult.id = data.getString("id")
                        loginResult.nickname = data.getString("nickName")
                        loginResult.profilePic = data.getString("picture")
                        val jsonUtils = JsonUtils.companion
                        val pgcAccount = jsonUtils.getJsonObject(data, "pgcAccount")
                        // pgcId stays null when getJsonObject yields null for pgcAccount.
                        loginResult.pgcId = pgcAccount?.getString("id")
                        loginResult.gender = jsonUtils.getString(data, "gender")
                        loginResult.country = jsonUtils.getString(data, "country")
                        loginResult.birthday = jsonUtils.getString(data, "birthday")
                        LogUtils.debug("BaseLoginActivity", "user->$loginResult")
                        userManager.saveUser(loginResult)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@BaseLoginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
                        return
                    }

                    // onUserLoaded and the UserInfoHolder post run only once the balance fetch
                    // calls back.
                    val listener: (Int) -> Unit = { balance ->
                        onUserLoaded(loginResult)
                        EventBus.getDefault().post(UserInfoHolder(loginResult))
                    }
                    val walletApi = WalletApi()
                    walletApi.fetchBalance(listener)
                } else {
                    Toast.makeText(this@BaseLoginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }

        val errorCallback = object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
                error.printStackTrace()
                hideProgress()
                Toast.makeText(this@BaseLoginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show()
            }
        }
        val userApi = UserApi()
        userApi.socialLogin(platformName, userInfo, token, responseListener, errorCallback)
    }

    fun hideProgress() {
        if (!destroyed) {
            progressDialog?.dismiss()
        }
    }

    fun showProgress() {
        // Each call builds a new dialog and replaces the stored reference.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.loading))
        progressDialog!!.show()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A lookup that finds null, whether absent or a stored null,
     * calls findViewById again and stores that result.
     */
    open fun getCachedView(id: Int): View? {

        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }

        var v = cache[id]
        if (v == null) {
            v = findViewById<View>(id)
            cache[id] = v
        }
        return v
    }

}
