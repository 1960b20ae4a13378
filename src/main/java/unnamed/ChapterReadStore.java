/*
 * Keeps a per-chapter read counter in the private "quran" SharedPreferences, keyed "chapter_read"
 * plus the chapter number. A missing key reads as 0, marking unread never goes below 0, and apply
 * saves asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChapterReadStore {
  private final SharedPreferences prefs;

  public ChapterReadStore(final Context context) {
    this.prefs = context.getSharedPreferences("quran", 0);
  }

  public final void markChapterRead(final int i) {
    this.prefs.edit().putInt("chapter_read" + i, this.getReadCount(i) + 1).apply();
  }

  public final void markChapterUnread(final int i) {
    this.prefs.edit().putInt("chapter_read" + i, Math.max(this.getReadCount(i) - 1, 0)).apply();
  }

  public final int getReadCount(final int i) {
    return this.prefs.getInt("chapter_read" + i, 0);
  }
}
