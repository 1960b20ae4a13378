/*
 * Base for social login providers. It holds the host activity and the callback that reports the
 * outcome. Subclasses start sign-in in login() and read the result when the activity forwards
 * onActivityResult. log tags debug lines with the subclass's simple name.
 */
package galvinex.com.common.account;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public abstract class LoginProvider {

    public interface LoginCallback {

        void onLoginSucceeded(String platform, UserDetail userInfo, String token);

        void onLoginFailed();

    }

    protected FragmentActivity activity;

    protected LoginCallback callback;

    public LoginProvider(FragmentActivity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract void login();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void log(String s) {
        Log.d(getClass().getSimpleName(), s);
    }

}
