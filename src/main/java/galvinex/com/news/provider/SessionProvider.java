package galvinex.com.news.provider;

/**
 * A UserSession that supplies its own token and state, such as a paging cursor.
 */
public interface SessionProvider extends UserSession {
}
