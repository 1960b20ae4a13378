package unnamed;

/**
 * The callbacks of one request sent by HttpRequest/JsonRequest: the success listener gets the
 * body (a String, or the Gson-parsed type), the error callback gets an AuthorError. Both are run
 * on the thread that built the request (the main thread).
 */
public final class RemoteCallbacks {

    private RemoteCallbacks() {
    }

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorCallback {
        void onError(AuthorError error);
    }

    /**
     * The news provider's name for a success listener; the same contract.
     */
    public interface Listener<T> extends ResponseListener<T> {
    }

    /**
     * The news provider's error listeners implement onErrorResponse; the transport calls onError,
     * which hands the error on to it.
     */
    public interface ErrorListener extends ErrorCallback {
        void onErrorResponse(AuthorError error);

        @Override
        default void onError(AuthorError error) {
            onErrorResponse(error);
        }
    }
}
