/*
 * Error callback whose handler does nothing, shared through one static instance so remote errors
 * can be dropped.
 */
package galvinex.com.mplus.search;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class IgnoreErrorListener implements RemoteCallbacks.ErrorCallback {
  public static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

  @Override
  public final void onError(AuthorError authorError) {
  }
}
