/*
 * Error callback that ignores every error; QuranRequests.fetchPairUpdates uses INSTANCE when its
 * caller passes no error listener.
 */
package unnamed;

final class DefaultPatchErrorListener implements RemoteCallbacks.ErrorCallback {
    public static final DefaultPatchErrorListener INSTANCE;

    @Override
    public final void onError(AuthorError error) {
    }

    static {
        DefaultPatchErrorListener instance = new DefaultPatchErrorListener();
        INSTANCE = instance;
    }
}
