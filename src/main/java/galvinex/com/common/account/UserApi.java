/*
 * Client for the user endpoints. Each call starts from getParams(), adds its own fields, and sends
 * the JSON as a POST body. Requests go out when they are constructed; passing them to the
 * application's onEvent hook does not send them again. fetchUserInfo and socialLogin hand the raw
 * string to the caller. updateUserInfo and logout parse a BaseResponse and report through a
 * PremiumCallback.
 */
package galvinex.com.common.account;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;
import common.network.PremiumCallback;

import galvinex.com.common.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RemoteCallbacks.ErrorCallback;
import unnamed.RemoteCallbacks.ResponseListener;

public class UserApi extends ApiClient {

    public final void fetchUserInfo(String uid,
            ResponseListener<String> successListener,
            ErrorCallback errorListener) {

        JSONObject params = getParams();

        // uid is appended to the path as given, and the request is a POST that carries the base
        // params as its body.
        String url = "https://user.service.example/user/info/" + uid;
        HttpRequest request = new HttpRequest(url, params.toString(), successListener, errorListener);
        // The request is already queued by its constructor; this only hands it to the application
        // hook.
        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * Update {@link galvinex.com.common.account.LoginResponse.UserInfo}
     * to server.
     *
     * @param userInfo there's no "pgcId" or "profilePic"
     */
    public final void updateUserInfo(LoginResponse.UserInfo userInfo,
            PremiumCallback callback) {

        try {
            JSONObject params = getParams();
            params.put("uid", userInfo.id);
            params.put("nickName", userInfo.nickname);
            params.put("gender", userInfo.gender);
            params.put("birthday", userInfo.birthday);
            params.put("country", userInfo.country);

            // Only uid, nickName, gender, birthday and country are sent, so pgcId and profilePic
            // are never updated here.
            String url = ServerUrls.baseUrl + "user/api/update";
            JsonRequest<BaseResponse> request = new JsonRequest<>(url, BaseResponse.class,
                    params.toString(),
                    new UpdateSuccessListener<BaseResponse>(callback),
                    new UpdateErrorListener(callback));
            DefaultApplication.getInstance().onEvent(request);
        } catch (JSONException e) {
            // put declares JSONException, so sneakyThrow rethrows it unchecked and the method
            // declares nothing; the throw keyword tells the compiler this branch ends.
            throw sneakyThrow(e);
        }
    }

    public final void logout(PremiumCallback callback) {
        String url = ServerUrls.baseUrl + "user/api/logout";
        JsonRequest<BaseResponse> request = new JsonRequest<>(url,
                BaseResponse.class,
                getParams().toString(),
                new LogoutSuccessListener<BaseResponse>(callback),
                new LogoutErrorListener(callback));
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void socialLogin(String platform,
            UserDetail userInfo,
            String token,
            ResponseListener<String> successListener, ErrorCallback errorListener)
            throws JSONException {

        JSONObject params = getParams();

        // The name is lowercased only for this check, so "Facebook" from the Facebook provider
        // gets Bearer-me and "Google" gets Bearer-v3. A null platform throws here.
        String platformStr = platform.toLowerCase();

        if ("facebook".equals(platformStr)) {
            params.put("socialAuth", "Bearer-me");
        } else {
            params.put("socialAuth", "Bearer-v3");
        }

        // The provider is sent with its original casing, such as "Facebook".
        params.put("socialProvider", platform);
        params.put("socialToken", token);

        String url = ServerUrls.baseUrl + "user/api/login";
        HttpRequest request = new HttpRequest(url, params.toString(), successListener,
                errorListener);
        DefaultApplication.getInstance().onEvent(request);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at runtime,
        // so the original checked exception is thrown unchanged.
        throw (T) thrown;
    }

}
