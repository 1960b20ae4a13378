/*
 * Shared ErrorCallback whose onError ignores every error it receives.
 */
package unnamed;

final class EmptyErrorListener implements RemoteCallbacks.ErrorCallback {
    public static final EmptyErrorListener instance = new EmptyErrorListener();

    @Override
    public final void onError(AuthorError error) {
    }
}
