/*
 * Null-tolerant string checks; equalsNullSafe returns false whenever first is null, even if second
 * is null too.
 */
package galvinex.com.news.components;

public class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean equalsNullSafe(String first, String second) {
        return first != null && first.equals(second);
    }

}
