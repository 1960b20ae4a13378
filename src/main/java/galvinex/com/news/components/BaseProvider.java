package galvinex.com.news.components;

import common.network.ApiClient;

/**
 * Base of the news content providers: the common request params of ApiClient, plus turning a
 * checked parse/build exception into an unchecked one that the caller throws.
 */
public abstract class BaseProvider extends ApiClient {

    /**
     * Wraps e so it can be thrown from code that does not declare it; the caller writes
     * {@code throw rethrow(e)}.
     */
    protected static RuntimeException rethrow(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e);
    }
}
