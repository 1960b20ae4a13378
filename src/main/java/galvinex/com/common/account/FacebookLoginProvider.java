/*
 * Facebook sign-in. The constructor registers a callback with the LoginManager singleton, and
 * login() asks for the email permission. The host activity must pass its results to
 * onActivityResult so the CallbackManager can dispatch them. On success, a Graph "me" request
 * fetches the profile, which is turned into a UserDetail and reported with platform "Facebook" and
 * the access token. A cancel, an error or an empty Graph result each end in onLoginFailed.
 */
package galvinex.com.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginProvider extends LoginProvider {

    private CallbackManager callbackManager;

    public FacebookLoginProvider(FragmentActivity activity, final LoginCallback callback) {
        super(activity, callback);
        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
        // Holds the pending login until onActivityResult passes the activity result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The access token alone does not carry the profile, so a second request
                        // fetches it before success is reported.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                                        Log.d("Facebook login", response.toString());
                                        // A null object means the Graph request failed; the
                                        // response is logged above.
                                        if (object == null) {
                                            callback.onLoginFailed();
                                            return;
                                        }
                                        UserDetail userDetail = parseFacebookUser(
                                                object);
                                        // The token reported is the Facebook access token string,
                                        // not an app-specific id.
                                        callback.onLoginSucceeded("Facebook", userDetail,
                                                loginResult.getAccessToken().getToken());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Only these fields are returned; gender and birthday are requested but
                        // not read by parseFacebookUser.
                        parameters.putString("fields", "id, name, email, gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Success", "Login");
                        callback.onLoginFailed();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        callback.onLoginFailed();
                    }
                });
    }

    /**
     * Each field defaults to "", and getString throws on a missing key, so parsing stops at the
     * first missing field. If email was declined, id, name and picUrl are set and email stays "".
     * appId is always "".
     */
    private UserDetail parseFacebookUser(JSONObject object) {
        String id = "";
        String name = "";
        String picUrl = "";
        String email = "";
        String appId = "";

        try {
            id = object.getString("id");
            name = object.getString("name");
            // The picture URL is built from the id and asks for a 200 by 150 image.
            picUrl = "https://graph.facebook.com/" + id + "/picture?width=200&height=150";
            email = object.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new UserDetail(id, email, name, picUrl, appId);
    }

    @Override
    public void login() {
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        // Opens Facebook's login UI; the outcome returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
