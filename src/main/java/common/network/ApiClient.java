package common.network;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import com.galvinex.solat.common.ServerUrls;

import common.JsonUtils;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.common.AppInfo;
import galvinex.com.common.BaseResponse;
import galvinex.com.common.account.LoginResponse;
import galvinex.com.common.account.UserInfoHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AuthorError;
import unnamed.RemoteCallbacks;
import net.grandcentrix.tray.core.TrayItem;
import unnamed.UserPreferences;

public class ApiClient {
    private final int MAX_RETRY_TIMES = 5;
    private int retries;
    private int todayRetries;
    /**
     * Holds "deviceId", "invitationCode", a pending "fcmToken" and the per-version
     * "version-<code>" registration flags.
     */
    private final net.grandcentrix.tray.a deviceStorage;

    /**
     * Holds "purchaseJson", "sid", "userId" and "lang".
     */
    private final net.grandcentrix.tray.a generalStorage;

    private final net.grandcentrix.tray.a storage;

    {
        // Each instance opens the three stores by fixed name, so every ApiClient, including the
        // one LoginResponseListener creates, is built against the same names.
        generalStorage = new net.grandcentrix.tray.a(DefaultApplication.getInstance(), "common_storage", 1);
        deviceStorage = new net.grandcentrix.tray.a(DefaultApplication.getInstance(), "device_storage", 1);
        storage = new net.grandcentrix.tray.a(DefaultApplication.getInstance(), "push_reports", 1);
    }

    public final String getPurchaseItem() {
        return generalStorage.getString("purchaseJson", null);
    }

    public final void setPurchaseItem(String str) {
        generalStorage.put("purchaseJson", str);
    }

    public final void clearPurchaseItem() {
        generalStorage.remove("purchaseJson");
    }

    public final void setSessionId(long sid) {
        this.log("sessionId: " + sid);
        generalStorage.put("sid", sid);
    }

    public final long getSessionId() {
        // Returns 0 when no session id has been stored.
        return generalStorage.getLong("sid", 0);
    }

    public final void setUserId(String userId) {
        generalStorage.put("userId", userId);
    }

    public final void getUserId() {
        generalStorage.getString("userId", "");
    }

    public final void setLanguage(String lang) {
        generalStorage.put("lang", lang);
    }

    public JSONObject getParams() {
        // Equivalent to getParams with an empty base, so the object holds only the common fields.
        return getParams("");
    }

    public JSONObject getParams(String json) {
        try {
            // An empty string starts a fresh object; otherwise the caller's JSON is the base and
            // any key with the same name is overwritten below. Malformed JSON throws
            // JSONException, which is rethrown unchecked.
            JSONObject object = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            Locale locale = Locale.getDefault();
            TimeZone timeZone = TimeZone.getDefault();
            object.put("sid", this.generalStorage.getString("sid", ""));
            object.put("timezone", timeZone.getID());
            object.put("app_version_", AppInfo.getVersionCode());
            object.put("app_version_name_", AppInfo.getVersionName());
            object.put("app_device_", "Android");
            object.put("uid", this.generalStorage.getString("userId", ""));
            object.put("lang", this.getLang());
            object.put("sys_lang_", this.getSysLang());
            object.put("sys_country_", locale.getCountry());
            // Current epoch milliseconds as a string, so each call produces a new value.
            object.put("biz_no", String.valueOf(System.currentTimeMillis()));
            object.put("app_name_", AppInfo.getAppName() + "-" + AppInfo.getPackageName());
            // Stays "" until loadDeviceId has stored a token under "deviceId".
            object.put("deviceId", this.deviceStorage.getString("deviceId", ""));
            return object;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private String getSysLang() {
        // Java's Locale reports Indonesian with the legacy code "in". This maps it to "id" and
        // passes every other code through unchanged.
        String language = Locale.getDefault().getLanguage().toString();
        return "in".equals(language) ? "id" : language;
    }

    public final String getLang() {
        // Starts from the guess RegionHelper makes from locale and time zone. A non-empty
        // AppInfo.presetLanguage replaces it, so a preset "en" wins even in a Malaysian time zone
        // that would give "ms".
        String lang = RegionHelper.getLanguageCode();
        String presetLang = AppInfo.presetLanguage;
        this.log("preset language: " + presetLang);
        if (presetLang != null && presetLang.length() > 0) {
            this.log("set lang as preset");
            lang = presetLang;
        }
        return lang;
    }

    public final boolean hasDeviceId() {
        // True once a device-init reply has supplied a token.
        return deviceStorage.contains("deviceId");
    }

    public final String getInvitationCode() {
        String s = this.deviceStorage.getString("invitationCode", "");
        String code = s;
        // Never returns null; "" means no code is saved.
        return code == null ? "" : code;
    }

    private final void setInvitationCode(String invitationCode) {
        // Ignoring null keeps the saved code when a reply lacks one.
        if(invitationCode != null) {
            this.deviceStorage.put("invitationCode", invitationCode);
        }
    }

    public final void loadInvitationCode(InvitationCallback callback, boolean force) {

        String savedCode = this.getInvitationCode();
        // The saved code is used unless none exists or force is set. The cached path reports false
        // and zero counts, and the network path reports true.
        if(savedCode.isEmpty() || force) {

            String url = ServerUrls.baseUrl + "system/device/invitation";
            HttpRequest request =
                    new HttpRequest(url, this.getParams().toString(),
                            new RemoteCallbacks.ResponseListener<String>() {
                                @Override
                                public final void onResponse(String body) {
                                    JSONObject object;

                                    try {
                                        // A body that is not JSON returns without calling the
                                        // callback, so the caller hears nothing.
                                        object = new JSONObject(body);
                                    } catch (Exception ignored) {
                                        return;
                                    }

                                    JSONObject data = JsonUtils.companion.getJsonObject(object, "data");
                                    String code = JsonUtils.companion.getString(data, "code");
                                    int count = JsonUtils.companion.getInt(data, "count");
                                    ApiClient.this.setInvitationCode(code);
                                    // Reports true for every parsed reply, whatever the count.
                                    // Network errors go to CallbackErrorListener instead.
                                    callback.onInvitationResult(true, code, count, 0);
                                }
                            }, new CallbackErrorListener(callback));

            DefaultApplication.getInstance().onEvent(request);
        } else {
            callback.onInvitationResult(false, savedCode, 0, 0);
        }
    }

    public final void loadLandingPage(RemoteCallbacks.ResponseListener<String> listener) {
        String url = ServerUrls.baseUrl + "system/splash/fetch";
        // The raw body goes straight to the caller's listener, and no error listener is passed.
        HttpRequest request = new HttpRequest(url, this.getParams().toString(), listener);
        DefaultApplication.getInstance().onEvent(request);
    }


    public final void checkPremium(final PremiumCallback callback) {
        String url = ServerUrls.baseUrl + "system/device/config";
        HttpRequest request = new HttpRequest(url, this.getParams().toString(), new RemoteCallbacks.ResponseListener<String>() {
            @Override
            public final void onResponse(String response) {
                try {
                    JSONObject data;
                    JSONObject object;
                    try {
                        object = new JSONObject(response);
                    } catch (Exception unused) {
                        return;
                    }

                    // A missing or null "data" returns without calling the callback.
                    if ((!object.has("data")) || object.isNull("data")) {
                        return;
                    }

                    data = object.getJSONObject("data");
                    JsonUtils.Companion companion = JsonUtils.companion;
                    long ftime = companion.getLong(data, "freeAdsExpire");
                    long ctime = companion.getLong(data, "current");

                    // Both times come from the server, so the device clock plays no part. For
                    // example, freeAdsExpire 5000 and current 2000 give "3000" and premium true,
                    // while 1000 and 3000 give "-2000" and false.
                    long left = ftime - ctime;
                    boolean isPremium = false;
                    if (ftime > ctime) {
                        isPremium = true;
                    }
                    log("ads free: " + isPremium);
                    PremiumCallback premiumCallback = callback;
                    if (premiumCallback != null) {
                        premiumCallback.onPremiumChecked(isPremium, String.valueOf(left));
                    }
                } catch (Throwable e) {
                    // Rethrows JSONException from getJSONObject unchecked.
                    throw sneakyThrow(e);
                }
            }
        });
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void loadDeviceId(String invitationCode, final InvitationCallback callback) {
        try {
            // A device that already has an id and no invitation code to submit skips the init
            // call. It reports a locked result and retries push registration.
            if ((this.hasDeviceId()) && (invitationCode == null)) {
                callback.onInvitationResult(false, "", 0, 0);
                this.registerFcmIfNeeded();
                return;
            }
            JSONObject params = this.getParams();
            // Replaces the stored token that getParams put under "deviceId" with the device id
            // from AppInfo.
            params.put("deviceId", AppInfo.getDeviceId(DefaultApplication.getInstance()));
            if(invitationCode != null) {
                params.put("invitationCode", invitationCode);
            }
            String url = ServerUrls.baseUrl + "system/device/init";
            HttpRequest request = new HttpRequest(url, params.toString(), new RemoteCallbacks.ResponseListener<String>() {
                @Override
                public final void onResponse(String body) {
                    try {
                        JSONObject object;
                        JSONObject data;
                        try {
                            object = new JSONObject(body);
                        } catch (Exception ignored) {
                            return;

                        }

                        if (object.has("data") && !object.isNull("data")) {
                            data = object.getJSONObject("data");
                            String token = JsonUtils.companion.getString(data, "token");
                            // Once saved, hasDeviceId becomes true, so later register calls send
                            // tokens directly. A pending fcmToken is not sent from here; that
                            // waits for a later registerFcmIfNeeded.
                            if (token != null) {
                                ApiClient.this.getDeviceStorage().put("deviceId", token);
                            }
                            int status = JsonUtils.companion.getInt(data, "status");
                            JSONObject invitation = JsonUtils.companion.getJsonObject(data, "invitation");
                            String code = JsonUtils.companion.getString(invitation, "code");
                            int count = JsonUtils.companion.getInt(invitation, "count");
                            ApiClient.this.setInvitationCode(code);
                            // Only StatusCallback implementations get the status, and they get it
                            // before onInvitationResult.
                            if(callback instanceof StatusCallback) {
                                ((StatusCallback) callback).onStatus(status);
                            }
                            JSONObject config = JsonUtils.companion.getJsonObject(data, "config");
                            // Without "config" the result is locked with an empty code, even
                            // though the parsed code has already been saved.
                            if (config != null) {
                                long expire = JsonUtils.companion.getLong(config, "freeAdsExpire");
                                long current = JsonUtils.companion.getLong(config, "current");

                                // For example, expire 10 and current 4 give left 6 and ads-free
                                // true; with expire 4 the result is locked and left is -6.
                                long left = expire - current;
                                boolean isAdsFree = false;
                                if (expire > current) {
                                    isAdsFree = true;
                                }
                                ApiClient.this.log("ads free: " + isAdsFree);
                                callback.onInvitationResult(isAdsFree, code, count, left);
                                return;
                            }
                            callback.onInvitationResult(false, "", 0, 0);
                            return;
                        }
                        // Missing "data" gives the same locked result. This request has no error
                        // listener, so network failures produce no callback.
                        callback.onInvitationResult(false, "", 0, 0);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            });
            DefaultApplication.getInstance().onEvent(request);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    public final void register(String token) {
        // With a device id the token is sent now and any older pending token is dropped. Without
        // one, the token waits in "fcmToken".
        if (deviceStorage.contains("deviceId")) {
            deviceStorage.remove("fcmToken");
            this.doRegister(token);
        } else {
            deviceStorage.put("fcmToken", token);
        }
    }

    public final void registerFcmIfNeeded() {
        // This flag is set only after a successful registration, so at most one success is
        // recorded for each app version code.
        if (deviceStorage.getBoolean("version-" + AppInfo.getVersionCode(), false)) {
            return;
        }
        // A saved token is preferred over asking Firebase. A null Firebase token is sent as "".
        String savedToken = deviceStorage.getString("fcmToken", null);
        boolean hasToken = true;
        if((savedToken == null || savedToken.length() == 0)) {
            hasToken = false;
        }

        String token;
        if(!hasToken) {
            FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();
            token = firebase.getToken();
        } else {
            token = savedToken;
        }
        if(token == null) {
            token = "";
        }
        this.doRegister(token);
    }

    private final void doRegister(String fcmToken) {
        try {
            JSONObject params = this.getParams();
            params.put("token", fcmToken);
            params.put("provider", "Google-FCM");
            String url = ServerUrls.baseUrl + "push/api/register";
            JsonRequest<BaseResponse> request = new JsonRequest<>(url, BaseResponse.class,
                        params.toString(), new RemoteCallbacks.ResponseListener<BaseResponse>() {
                            @Override
                            public final void onResponse(BaseResponse baseResponse) {
                                // Only status 1 sets the version flag. With no error listener, a
                                // failure leaves the flag unset, and the next registerFcmIfNeeded
                                // sends again.
                                if (baseResponse.status == 1) {
                                    ApiClient.this.getDeviceStorage().put("version-" + AppInfo.getVersionCode(), true);
                                }
                            }
                        }, null);
            DefaultApplication.getInstance().onEvent(request);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private final void post(String url, JSONObject object) {
        // The reply is discarded by the shared no-op listener.
        JsonRequest<BaseResponse> request = new JsonRequest<>(url, BaseResponse.class,
                object.toString(), NoOpResponseListener.instance, null);
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void reportPushReceived(String msgId, String event, String refId) {
        // Each report method only queues through reportPushEvent with its own action code (1, 2, 3
        // or 7); nothing is sent until flushOneTime.
        this.reportPushEvent(1, msgId, event, refId);
    }

    public final void reportPushDisplay(String msgId, String event, String refId) {
        this.reportPushEvent(2, msgId, event, refId);
    }

    public final void reportPushReceivedAndDisplay(String msgId, String event, String refId) {
        this.reportPushEvent(3, msgId, event, refId);
    }

    public final void reportPushLaunched(String msgId, String event, String refId) {
        this.reportPushEvent(7, msgId, event, refId);
    }

    public final String getCurrentDate() {
        // Locale.ENGLISH keeps the digits ASCII on any device locale. The date uses the default
        // time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    public final String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public final void reportAzanPopup(String msgId) {
        try {
            String currentDate = this.getCurrentDate();
            JSONArray array = new JSONArray(this.storage.getString(currentDate, "[]"));
            JSONObject object = new JSONObject();
            object.put("msgId", msgId);
            object.put("action", 1);
            object.put("date", System.currentTimeMillis());
            array.put(object);
            this.storage.put(currentDate, array.toString());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private final void reportPushEvent(int action, String msgId, String event, String refId) {
        JSONObject params = this.getParams();
        try {
            params.put("msgId", msgId);
            params.put("action", action);
            params.put("event", event);
            params.put("refId", refId);
            // A JSONException here is only printed, so a partly filled object is still stored.
            params.put("timestamp", System.currentTimeMillis());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        this.log("report: " + params.toString());
        this.storage.put("pushes://" + msgId + ":" + event + "-" + action, params.toString());
    }


    public void flushOneTime(int max) {
        try {
            int textCount = 0;
            String url = ServerUrls.baseUrl + "push/api/activity";
            JSONObject params = this.getParams();
            JSONArray arr = new JSONArray();

            ArrayList<String> keys = new ArrayList<>();
            // Keys are collected before the null check, so a null-valued entry is removed together
            // with the sent batch. A value that is not JSON throws and aborts the whole flush.
            for (TrayItem entry : this.storage.getAll()) {
                String key = entry.getKey();
                String value = entry.getValue();
                this.log("all: " + key + "->" + value);
                if (!key.startsWith("pushes://")) {
                    continue;
                }
                keys.add(key);
                if (value != null) {
                    arr.put(new JSONObject(value));
                    // Stops after max entries have been added. Because the check follows the
                    // increment, max 0 still sends one entry.
                    if (++textCount >= max) {
                        break;
                    }
                }
            }

            this.log("flush: " + arr.toString());
            if (arr.length() > 0) {
                params.put("activities", arr);
                JsonRequest<BaseResponse> request = new JsonRequest<BaseResponse>(url, BaseResponse.class,
                            params.toString(), new RemoteCallbacks.ResponseListener<BaseResponse>() {
                        @Override
                        public final void onResponse(BaseResponse baseResponse) {
                            // Only keys collected in this batch are removed, so events queued
                            // after collection survive. A failed request leaves every entry in
                            // place for the next flush.
                            if (baseResponse.status == 1) {
                                for (String key : keys) {
                                    ApiClient.this.getStorage().remove(key);
                                }
                            }
                        }
                    }, NoOpErrorListener.instance);
                DefaultApplication.getInstance().onEvent(request);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void migrate(Context context, long userId, PremiumCallback callback) {
        try {
            UserPreferences prefs = new UserPreferences(context);
            RemoteCallbacks.ResponseListener<String> listener = new LoginResponseListener<>(prefs, callback);
            String url = ServerUrls.baseUrl + "user/api/migrate";
            JSONObject params = this.getParams();
            // LoginResponseListener handles the reply body, and MigrateErrorListener reports
            // network errors as not premium.
            params.put("id", userId);
            HttpRequest request = new HttpRequest(url, params.toString(), listener, new MigrateErrorListener(callback));
            DefaultApplication.getInstance().onEvent(request);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private void log(String message) {
        Analytics.log("HttpFlush", message);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers infer T as RuntimeException, and writing throw sneakyThrow(e) tells the compiler
        // the branch ends. The erased cast leaves the original exception object unchanged.
        throw (T) thrown;
    }


    public final int getMAX_RETRY_TIMES() {
        return MAX_RETRY_TIMES;
    }

    public final int getRetries() {
        return retries;
    }

    public final void setRetries(int i) {
        retries = i;
    }

    public final int getTodayRetries() {
        return todayRetries;
    }

    public final void setTodayRetries(int i) {
        todayRetries = i;
    }

    public final net.grandcentrix.tray.a getGeneralStorage() {
        return generalStorage;
    }

    public final net.grandcentrix.tray.a getDeviceStorage() {
        return deviceStorage;
    }

    public final net.grandcentrix.tray.a getStorage() {
        return storage;
    }
    /**
     * Handles the migrate reply. Status 1 saves the user and reports true with "", either of two
     * specific codes reports true with null, and any other status, or a body that is not JSON,
     * reports nothing.
     */
    static final class LoginResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {
        final UserPreferences prefs;
        final PremiumCallback callback;


        @Override
        public final void onResponse(String body) {
            try {
                JSONObject object;

                try {
                    object = new JSONObject(body);
                } catch (Exception ignored) {
                    return;
                }

                int status = JsonUtils.companion.getInt(object, "status");
                if (status == 1) {
                    // A status-1 reply without "data" throws JSONException here, outside the inner
                    // catch, and it is rethrown.
                    JSONObject userJson = object.getJSONObject("data");
                    LoginResponse.UserInfo userInfo = new LoginResponse.UserInfo();
                    // A missing "id", "nickName" or "picture" is printed and skips the save, the
                    // event and the callback.
                    try {
                        userInfo.id = userJson.getString("id");
                        userInfo.nickname = userJson.getString("nickName");
                        userInfo.profilePic = userJson.getString("picture");
                        JsonUtils.Companion companion = JsonUtils.companion;
                        String gResponse = null;
                        JSONObject pgcAccount = companion.getJsonObject(userJson, "pgcAccount");
                        if(pgcAccount != null) {
                            gResponse = pgcAccount.getString("id");
                        }
                        // Stays null when the reply has no "pgcAccount".
                        userInfo.pgcId = gResponse;
                        Analytics.log("BaseLoginActivity", "user->" + userInfo.toString());
                        prefs.saveUser(userInfo);
                        // A fresh instance reaches the same named stores, so this sets the shared
                        // "userId".
                        ApiClient rep = new ApiClient();
                        rep.setUserId(userInfo.id);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new UserInfoHolder(userInfo));
                        PremiumCallback callback = this.callback;
                        if(callback != null) {
                            callback.onPremiumChecked(true, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status == 40002001 || status == 40002002) {
                    PremiumCallback cb = this.callback;
                    if(cb != null) {
                        cb.onPremiumChecked(true, null);
                    }
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        LoginResponseListener(UserPreferences prefs, PremiumCallback callback) {
            this.prefs = prefs;
            this.callback = callback;
        }
    }

    static final class MigrateErrorListener implements RemoteCallbacks.ErrorCallback {
        final PremiumCallback callback;

        @Override
        public final void onError(AuthorError authorError) {
            PremiumCallback callback = this.callback;
            if(callback != null) {
                // Network errors report not premium with a null expiration.
                callback.onPremiumChecked(false, null);
            }
        }

        MigrateErrorListener(PremiumCallback callback) {
            this.callback = callback;
        }
    }

    static final class NoOpErrorListener implements RemoteCallbacks.ErrorCallback {
        /**
         * Shared by flushOneTime, so a failed flush leaves the queued events stored.
         */
        public static final NoOpErrorListener instance = new NoOpErrorListener();

        @Override
        public final void onError(AuthorError authorError) {
        }
    }

    static final class NoOpResponseListener<T> implements RemoteCallbacks.ResponseListener<BaseResponse> {
        /**
         * Shared by post, which ignores every reply.
         */
        public static final NoOpResponseListener instance = new NoOpResponseListener();

        @Override
        public final void onResponse(BaseResponse baseResponse) {
        }
    }

    static final class CallbackErrorListener implements RemoteCallbacks.ErrorCallback {
        final InvitationCallback callback;

        @Override
        public final void onError(AuthorError authorError) {
            // Network errors give the same locked, empty result as a missing "data".
            callback.onInvitationResult(false, "", 0, 0);
        }

        CallbackErrorListener(InvitationCallback callback) {
            this.callback = callback;
        }
    }
}
