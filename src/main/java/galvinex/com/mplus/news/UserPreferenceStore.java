/*
 * Session backed by one stored string. The constructor loads it from GeneralStorage under the key
 * userPreference; getToken returns it, and setToken replaces it and writes it back. isLoggedIn and
 * isVerified report the enabled and dirty flags, which start true and false. With no context there
 * is no storage, so the token lives only in memory.
 */
package galvinex.com.mplus.news;

import android.content.Context;

import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.news.provider.UserSession;

import unnamed.Analytics;
import unnamed.DefaultConstructorMarker;

public final class UserPreferenceStore implements UserSession {
  public UserPreferenceStore(Context c) {
    this.context = c;
    // A null context leaves storage null, and both later storage uses check for that.
    this.storage = this.context == null ? null : new GeneralStorage(this.context);
    userPreference = "";
    enabled = true;
    if (storage != null) {
      userPreference = storage.getString("userPreference", "");
      // Replaces a null stored value with an empty string, so the loaded token is never null.
      if (userPreference == null) userPreference = "";
    }
  }

  private final Context context;
  private final String logTag = "NewsListRequest";
  private String userPreference;
  private boolean enabled;
  private boolean dirty;
  private final GeneralStorage storage;

  /**
   * Changes only the in-memory value; unlike setToken it neither logs nor persists.
   */
  public final void setUserPreference(String userPreference) {
    this.userPreference = userPreference;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  @Override
  public boolean isLoggedIn() {
    return enabled;
  }

  @Override
  public boolean isVerified() {
    return dirty;
  }

  @Override
  public String getToken() {
    Analytics.log(logTag, "get:" + userPreference);
    return userPreference;
  }

  @Override
  public void setToken(String p) {
    Analytics.log(logTag, "set:" + p);
    userPreference = p;
    if (storage != null) storage.put("userPreference", p);
  }

  // Uses a null context when bit 1 of mask is set.
  public UserPreferenceStore(Context c, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? (Context) null : c);
  }

  public UserPreferenceStore() {
    this(null);
  }
}
