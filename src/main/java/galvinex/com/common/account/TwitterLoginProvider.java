/*
 * Both login and onActivityResult are empty, so choosing this provider never starts a sign-in and
 * never calls back.
 */
package galvinex.com.common.account;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class TwitterLoginProvider extends LoginProvider {

    public TwitterLoginProvider(FragmentActivity activity, LoginCallback callback) {
        super(activity, callback);
    }

    @Override
    public void login() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
