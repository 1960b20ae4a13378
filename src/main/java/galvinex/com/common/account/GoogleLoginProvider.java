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

        // The client is built at construction, so login() relies on apiClient already existing.
        connectGoogleApi();
    }

    @Override
    public void login() {
        Intent signInIntent = Auth.h.a(apiClient);
        // onActivityResult checks for request code 2; change both places together.
        activity.startActivityForResult(signInIntent, 2);
    }

    private void connectGoogleApi() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(activity.getString(R.string.google_web_client_id))
                .b()
                .d();

        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        apiClient = new GoogleApiClient.Builder(activity)
                .a(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    // A connection failure is reported as a login failure. The log falls back to a
                    // fixed message when e() returns null.
                    public void a(ConnectionResult connectionResult) {
                        log(null == connectionResult.e() ?
                                "google login error" : connectionResult.e());
                        callback.onLoginFailed();
                    }
                })
                .a(Auth.e, gso)
                .b();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes skip this block, but the two apiClient calls below still run.
        if (requestCode == 2) {
            GoogleSignInResult result = Auth.h.a(data);
            GoogleSignInAccount account = result.a();
            if (null != account) {
                log("id: " + account.a());
                log("name: " + account.e());
                log("email: " + account.c());
                log("photo: " + account.h());
                Uri photo = account.h();
                // A null id becomes the string "null" through concatenation.
                String uid = account.a() + "";
                String email = account.c();
                String name = account.e();
                String appId = account.b();
                // Null photo and appId are replaced with empty values, so toString and the
                // callback never see null.
                if (null == photo) {
                    photo = Uri.parse("");
                }
                if (null == appId) {
                    appId = "";
                }

                // appId is passed in the token slot, while the UserDetail appId argument is always
                // empty.
                callback.onLoginSucceeded("Google", new UserDetail(uid, email, name,
                        photo.toString(), ""), appId);
            } else {
                log("user account is null: " + result.b().e() + ", " + result.b().a());
                callback.onLoginFailed();
            }
        }

        // Runs after every activity result, whatever the request code or outcome.
        apiClient.a(activity);
        apiClient.g();
    }
}
