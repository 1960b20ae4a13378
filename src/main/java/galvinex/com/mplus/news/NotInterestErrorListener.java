/*
 * Swallows failures of the hide-author and hide-post requests from NewsProvider.notInterest; one
 * stateless INSTANCE is shared by all of them.
 */
package galvinex.com.mplus.news;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class NotInterestErrorListener implements RemoteCallbacks.ErrorListener {

  public static final NotInterestErrorListener INSTANCE = new NotInterestErrorListener();

  @Override
  public final void onErrorResponse(AuthorError error) {
  }

  NotInterestErrorListener() {
  }
}
