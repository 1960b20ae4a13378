package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvinex.play.player.PlayMode;

/**
 * Remembers the music player's play mode between sessions.
 */
public final class PlayerPreferences {

    private static final String PREFS_NAME = "music_player";
    private static final String KEY_PLAY_MODE = "play_mode";

    private PlayerPreferences() {
    }

    /** The saved mode, or {@link PlayMode#getDefault()} when none (or an unknown one) is saved. */
    public static PlayMode getPlayMode(Context context) {
        String name = prefs(context).getString(KEY_PLAY_MODE, null);
        if (name != null) {
            try {
                return PlayMode.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // an unknown saved name falls back to the default
            }
        }
        return PlayMode.getDefault();
    }

    public static void setPlayMode(Context context, PlayMode playMode) {
        prefs(context).edit().putString(KEY_PLAY_MODE, playMode == null ? null : playMode.name()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
