/*
 * Drops failures of NewsProvider.share, so a share that did not reach the server goes unreported.
 */
package galvinex.com.mplus.news;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class ShareErrorListener implements RemoteCallbacks.ErrorListener {

  public static final ShareErrorListener INSTANCE = new ShareErrorListener();

  @Override
  public final void onErrorResponse(AuthorError error) {
  }

  ShareErrorListener() {
  }
}
