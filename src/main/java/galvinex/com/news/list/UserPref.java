package galvinex.com.news.list;

import java.io.Serializable;

/**
 * The server's user preference object, kept as its raw JSON text so it can be stored as a session
 * token and sent back unchanged.
 */
public class UserPref implements Serializable {
    private final String value;

    public UserPref(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The raw JSON text, so callers can store the object as a token.
     */
    @Override
    public String toString() {
        return value;
    }
}
