/*
 * Chooses a LoginProvider by comparing the given name with the activity's facebook, google and
 * twitter string resources.
 */
package galvinex.com.common.account;

import android.support.v4.app.FragmentActivity;

import galvinex.com.common.R;

public class LoginProviderFactory {

    public static LoginProvider create(String provider,
            FragmentActivity activity,
            LoginProvider.LoginCallback callback) {
        LoginProvider loginProvider;
        // Equality is checked against localized resource text, and an unknown or null provider
        // returns null, so callers must check the result.
        if (activity.getString(R.string.facebook).equals(provider)) {
            loginProvider = new FacebookLoginProvider(activity, callback);
        } else if (activity.getString(R.string.google).equals(provider)) {
            loginProvider = new GoogleLoginProvider(activity, callback);
        } else if (activity.getString(R.string.twitter).equals(provider)) {
            loginProvider = new TwitterLoginProvider(activity, callback);
        } else {
            loginProvider = null;
        }
        return loginProvider;
    }

}
