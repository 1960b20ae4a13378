package galvinex.com.news.category;

/**
 * Payload of an {@link InterestsResponse}. No caller reads anything from it yet, so it declares no
 * fields; Gson skips whatever the server sends inside "data".
 */
public final class InterestsData {
}
