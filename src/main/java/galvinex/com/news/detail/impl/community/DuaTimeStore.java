/*
 * Stores last timestamps in the private "duas" preferences file under one global key and one key
 * per id, lastDoaTime followed by the id, e.g. lastDoaTime42. Writing for an id updates both keys,
 * so the global value is the latest write for any id. Keys never written read as 0.
 */
package galvinex.com.news.detail.impl.community;

import android.content.Context;
import android.content.SharedPreferences;

public final class DuaTimeStore {
    private final SharedPreferences prefs;
    private final Context context;

    public final long getLastDoaTime() {
        return this.prefs.getLong("lastDoaTime", 0L);
    }

    public final long getLastDoaTimeFor(String id) {
        return this.prefs.getLong("lastDoaTime" + id, 0L);
    }

    public final void setLastDoaTimeFor(String id, long lastTime) {
        this.prefs.edit().putLong("lastDoaTime", lastTime).putLong("lastDoaTime" + id, lastTime).apply();
    }

    public DuaTimeStore(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("duas", 0);
    }
}
