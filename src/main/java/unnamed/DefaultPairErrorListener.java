/*
 * Error callback that ignores every error; QuranRequests.fetchVersePair uses INSTANCE when its
 * caller passes no error listener.
 */
package unnamed;

final class DefaultPairErrorListener implements RemoteCallbacks.ErrorCallback {
     public static final DefaultPairErrorListener INSTANCE;

     @Override
     public final void onError(AuthorError error) {
    }

     static {
        DefaultPairErrorListener instance = new DefaultPairErrorListener();
        INSTANCE = instance;
    }
}
