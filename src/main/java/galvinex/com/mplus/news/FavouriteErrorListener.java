/*
 * Receives failures of the favourite and unfavourite requests sent by NewsProvider.favourite and
 * drops them, so those requests report nothing back.
 */
package galvinex.com.mplus.news;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class FavouriteErrorListener implements RemoteCallbacks.ErrorListener {

  public static final FavouriteErrorListener INSTANCE = new FavouriteErrorListener();

  @Override
  public final void onErrorResponse(AuthorError error) {
  }

  FavouriteErrorListener() {
  }
}
