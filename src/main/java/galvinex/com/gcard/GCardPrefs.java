/*
 * Stores greeting-card sync state in the "gcard" SharedPreferences file. The state is two
 * last-modified timestamps, a JSON array of strings under "items", and cached path strings keyed
 * directly by URL. GCardSync writes lastModified and items after a fonts reply, and
 * lastModifiedItems after a card-detail reply. Both timestamps read as 0 until they are first set.
 */
package galvinex.com.gcard;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class GCardPrefs {
   private final SharedPreferences prefs;

   public final void setLastModifiedItems(long lastModifiedItems) {
      this.prefs.edit().putLong("lastModifiedItems", lastModifiedItems).apply();
   }

   public final long getLastModifiedItems() {
      return this.prefs.getLong("lastModifiedItems", 0L);
   }

   public final void setLastModified(long lastModified) {
      this.prefs.edit().putLong("lastModified", lastModified).apply();
   }

   public final long getLastModified() {
      return this.prefs.getLong("lastModified", 0L);
   }

   public final void setItems(String json) {
      Intrinsics.checkParameterIsNotNull(json, "json");
      this.prefs.edit().putString("items", json).apply();
   }

   /**
    * The empty default yields an empty array. Otherwise each element is read with
    * JSONArray.getString, so ["a","b"] gives {"a","b"}. Malformed JSON throws JSONException, which
    * is rethrown unchecked through sneakyThrow.
    */
   public final String[] getItems() {
      try {
         String items = this.prefs.getString("items", "");
         Intrinsics.checkExpressionValueIsNotNull(items, "json");
         int length = ((CharSequence)items).length();
         if (length == 0) {
            return new String[0];
         } else {
            JSONArray array = new JSONArray(items);
            String[] result = new String[array.length()];
            int index = 0;

            for(int count = result.length; index < count; ++index) {
               result[index] = array.getString(index);
            }

            return result;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns "" when nothing was stored for url; URL keys share the same file as the fixed keys
    * above.
    */
   public final String getCachedPath(String url) {
      Intrinsics.checkParameterIsNotNull(url, "url");
      String path = this.prefs.getString(url, "");
      Intrinsics.checkExpressionValueIsNotNull(path, "sp.getString(url, \"\")");
      return path;
   }

   public final void setCachedPath(String url, String path) {
      Intrinsics.checkParameterIsNotNull(url, "url");
      Intrinsics.checkParameterIsNotNull(path, "path");
      this.prefs.edit().putString(url, path).apply();
   }

   public GCardPrefs(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.prefs = context.getSharedPreferences("gcard", 0);
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
