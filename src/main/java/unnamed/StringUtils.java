package unnamed;

/**
 * String helpers the callers use (prefix test, replace). The (..., int mask, Object marker) form
 * takes the defaults the callers leave out.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null) {
            return false;
        }
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * Bit 2 of mask: ignoreCase was left out (false).
     */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase, int mask, Object marker) {
        return startsWith(s, prefix, (mask & 2) == 0 && ignoreCase);
    }

    /**
     * Every occurrence of oldValue is replaced by newValue.
     */
    public static String replaceText(String s, String oldValue, String newValue, boolean ignoreCase) {
        if (s == null) {
            return null;
        }
        if (oldValue == null || oldValue.isEmpty()) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i;
        while ((i = indexOf(s, oldValue, from, ignoreCase)) >= 0) {
            sb.append(s, from, i).append(newValue);
            from = i + oldValue.length();
        }
        sb.append(s.substring(from));
        return sb.toString();
    }

    /**
     * Every copy of prefix in s is replaced by newValue, so a prefix added again never appears
     * twice.
     */
    public static String replacePrefix(String s, String prefix, String newValue, boolean ignoreCase) {
        return replaceText(s, prefix, newValue, ignoreCase);
    }

    private static int indexOf(String s, String part, int from, boolean ignoreCase) {
        if (!ignoreCase) {
            return s.indexOf(part, from);
        }
        for (int i = from; i + part.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }
}
