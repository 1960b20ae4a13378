package unnamed;

/**
 * A failed request: the network failure (with its cause) or a body that could not be parsed.
 * Delivered to {@link RemoteCallbacks.ErrorCallback#onError(AuthorError)}.
 */
public class AuthorError extends Exception {

    public AuthorError(String message) {
        super(message);
    }

    public AuthorError(String message, Throwable cause) {
        super(message, cause);
    }
}
