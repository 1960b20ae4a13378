/*
 * Google sign-in through GoogleApiClient. The constructor builds a client that the activity
 * manages, asking for an id token for the web client id and the email. login() starts the sign-in
 * intent with request code 2, and onActivityResult turns the returned account into a UserDetail
 * reported as "Google". The id token is passed as the token argument. A missing account or a
 * connection failure ends in onLoginFailed.
 */
package galvinex.com.common.account;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import galvinex.com.common.R;

public class GoogleLoginProvider extends LoginProvider {

    private GoogleApiClient apiClient;

    public GoogleLoginProvider(FragmentActivity activity, LoginCallback callback) {
        super(activity, callback);

        connectGoogleApi();
    }

    @Override
    public void login() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // Request code 2 must match the check in onActivityResult.
        activity.startActivityForResult(signInIntent, 2);
    }

    private void connectGoogleApi() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    // A connection failure is reported as a login failure. The log falls back to a
                    // fixed message when getErrorMessage() returns null.
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        log(null == connectionResult.getErrorMessage() ?
                                "google login error" : connectionResult.getErrorMessage());
                        callback.onLoginFailed();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are not read, but the teardown below still runs for
        // them.
        if (requestCode == 2) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount account = result.getSignInAccount();
            if (null != account) {
                log("id: " + account.getId());
                log("name: " + account.getDisplayName());
                log("email: " + account.getEmail());
                log("photo: " + account.getPhotoUrl());
                Uri photo = account.getPhotoUrl();
                // Concatenating with "" turns a null id into the string "null".
                String uid = account.getId() + "";
                String email = account.getEmail();
                String name = account.getDisplayName();
                String appId = account.getIdToken();
                // A missing photo becomes an empty Uri, so toString gives "" instead of throwing.
                if (null == photo) {
                    photo = Uri.parse("");
                }
                // A missing id token is passed to the callback as "".
                if (null == appId) {
                    appId = "";
                }

                // UserDetail gets "" as appId; the id token goes only into the token argument.
                callback.onLoginSucceeded("Google", new UserDetail(uid, email, name,
                        photo.toString(), ""), appId);
            } else {
                log("user account is null: " + result.getStatus().getStatusMessage() + ", " + result.getStatus().getStatusCode());
                callback.onLoginFailed();
            }
        }

        // Runs for every request code, so after any forwarded result the client is released from
        // the activity and disconnected.
        apiClient.stopAutoManage(activity);
        apiClient.disconnect();
    }
}
