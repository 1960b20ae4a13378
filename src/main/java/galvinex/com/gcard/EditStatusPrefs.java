/*
 * Keeps a one-shot "firstTime" flag in the "edit.status" preferences file.
 */
package galvinex.com.gcard;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class EditStatusPrefs {
   private final SharedPreferences prefs;

   /**
    * Returns true on the first call and false afterwards, because the flag is cleared right after
    * it is read.
    */
   public final boolean consumeFirstTime() {
      boolean first = this.prefs.getBoolean("firstTime", true);
      this.prefs.edit().putBoolean("firstTime", false).apply();
      return first;
   }

   public EditStatusPrefs(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.prefs = context.getSharedPreferences("edit.status", 0);
   }
}
