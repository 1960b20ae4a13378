/*
 * Stores the signed-in user's profile in the private "user" preferences file and keeps the
 * ApiClient user id in step with it. saveUser writes seven fields, getUser rebuilds them only when
 * an id has been saved, and clearUser empties both the file and the client id. A separate legacy
 * path reads a user id from a JSON string under "user" until that entry is marked as migrated.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import common.network.ApiClient;

import galvinex.com.common.account.LoginResponse;

import org.json.JSONObject;

public final class UserPreferences {
    private final SharedPreferences prefs;

    public UserPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.prefs = prefs;
    }

    public void saveUser(LoginResponse.UserInfo userInfo) {
        ApiClient client = new ApiClient();
        String id = userInfo.id;
        client.setUserId(id);
        // apply writes asynchronously: this SharedPreferences sees the values at once, but they
        // may not be on disk yet.
        this.prefs.edit().putString("id", userInfo.id).putString("name", userInfo.nickname).putString("profile", userInfo.profilePic).putString("birthday", userInfo.birthday).putString("gender", userInfo.gender).putString("country", userInfo.country).putString("pgcId", userInfo.pgcId).apply();
    }

    public LoginResponse.UserInfo getUser() {
        // The presence of "id" decides whether a user exists. Other missing fields come back as
        // empty strings, never null.
        if (!this.prefs.contains("id")) {
            return null;
        }
        LoginResponse.UserInfo userInfo = new LoginResponse.UserInfo();
        userInfo.id = this.prefs.getString("id", "");
        userInfo.nickname = this.prefs.getString("name", "");
        userInfo.profilePic = this.prefs.getString("profile", "");
        userInfo.pgcId = this.prefs.getString("pgcId", "");
        userInfo.country = this.prefs.getString("country", "");
        userInfo.gender = this.prefs.getString("gender", "");
        userInfo.birthday = this.prefs.getString("birthday", "");
        return userInfo;
    }

    public void clearUser() {
        new ApiClient().setUserId("");
        // clear also removes the legacy "user" entry and the migrated flag, so getLegacyUserId
        // returns -1 afterwards.
        this.prefs.edit().clear().apply();
    }

    public void markLegacyUserMigrated() {
        this.prefs.edit().putBoolean("legacyUserMigrated", true).apply();
    }

    public long getLegacyUserId() {
        try {
            // Returns -1 when there is no legacy entry or it is already marked migrated. Otherwise
            // it parses the stored JSON and returns its "id" field as a long.
            if (!this.prefs.contains("user") || this.prefs.getBoolean("legacyUserMigrated", false)) {
                return -1;
            }
            return new JSONObject(this.prefs.getString("user", "")).getLong("id");
        } catch (Throwable thrown) {
            // Malformed JSON or a missing "id" raises JSONException, a checked exception, which
            // reaches the caller unchanged without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked errors (e.g. JSON parsing) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
        // clause while the original exception object is thrown.
        throw (T) thrown;
    }
}
