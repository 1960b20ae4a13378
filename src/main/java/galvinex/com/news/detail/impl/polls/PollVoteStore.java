/*
 * Keeps one vote number per poll id in the app-private "polls" shared preferences, under "vote-"
 * plus the id. getVote returns -1 for an id that was never stored.
 */
package galvinex.com.news.detail.impl.polls;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PollVoteStore {
    private final Context context;
    private final SharedPreferences prefs;

    public PollVoteStore(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.prefs = this.context.getSharedPreferences("polls", 0);
    }

    public final int getVote(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        return this.prefs.getInt("vote-" + id, -1);
    }

    public final void setVote(String id, int vote) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        // apply updates memory at once and writes to disk in the background, so a following
        // getVote already sees the new value.
        this.prefs.edit().putInt("vote-" + id, vote).apply();
    }
}
