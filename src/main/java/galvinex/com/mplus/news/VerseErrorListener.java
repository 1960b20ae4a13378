/*
 * Drops failures of NewsProvider.verse, so a verse click that failed to send goes unreported.
 */
package galvinex.com.mplus.news;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class VerseErrorListener implements RemoteCallbacks.ErrorListener {

  public static final VerseErrorListener INSTANCE = new VerseErrorListener();

  @Override
  public final void onErrorResponse(AuthorError error) {
  }

  VerseErrorListener() {
  }
}
