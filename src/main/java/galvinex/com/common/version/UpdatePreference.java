/*
 * Keeps update state in the private preferences file "apk": whether an update is needed, the
 * version code and path of the last finished download, and the latest server version code. The
 * checkers, UpdateReminder and UpdateActivity each create their own instance and share state only
 * through these keys. Writes use apply, so they are saved asynchronously.
 */
package galvinex.com.common.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UpdatePreference {
    private SharedPreferences sp;

    public UpdatePreference(Context context) {
        sp = context.getSharedPreferences("apk", Context.MODE_PRIVATE);
    }

    public boolean getNeedUpdate() {
        return sp.getBoolean("needUpdate", false);
    }

    public void setNeedUpdate(boolean needUpdate) {
        Log.d("UpdatePreference", "needUpdate: " + needUpdate);
        sp.edit().putBoolean("needUpdate", needUpdate).apply();
    }

    public void setVersion(int version) {
        SharedPreferences.Editor e = sp.edit();
        e.putInt("version", version);
        e.apply();
    }

    public void setFile(String file) {
        Log.d("UpdatePreference", "saveFile: " + file);
        sp.edit().putString("file", file).apply();
    }

    /**
     * Returns -1 until a download completes, so the early branch in checkForUpdate is skipped
     * while nothing has been downloaded.
     */
    public int getVersion() {
        return sp.getInt("version", -1);
    }

    public String getFile() {
        String val = sp.getString("file", "");
        Log.d("UpdatePreference", "getFileInLocal: " + val);
        return val;
    }

    public void setServerVersion(int version) {
        sp.edit().putInt("version_server", version).apply();
    }

    /**
     * Only the CDN path sets this; while it is -1, UpdateReminder posts nothing and schedules no
     * further alarm.
     */
    public int getServerVersion() {
        return sp.getInt("version_server", -1);
    }
}
