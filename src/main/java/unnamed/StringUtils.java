package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers used across the app (prefix tests, null-safe comparison, replace, split). The
 * (..., int mask, Object marker) forms take the defaults the callers leave out.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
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

    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        if (ignoreCase) {
            return s.toString().toLowerCase().contains(part.toString().toLowerCase());
        }
        return s.toString().contains(part.toString());
    }

    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase, int mask, Object marker) {
        return contains(s, part, (mask & 2) == 0 && ignoreCase);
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

    /**
     * Splits at any of the delimiters; limit 0 means no limit.
     */
    public static List<String> split(CharSequence s, String[] delimiters, boolean ignoreCase, int limit) {
        List<String> result = new ArrayList<>();
        String str = s.toString();
        int from = 0;
        while (limit == 0 || result.size() < limit - 1) {
            int best = -1;
            String bestDelimiter = null;
            for (String d : delimiters) {
                if (d.isEmpty()) {
                    continue;
                }
                int i = indexOf(str, d, from, ignoreCase);
                if (i >= 0 && (best < 0 || i < best)) {
                    best = i;
                    bestDelimiter = d;
                }
            }
            if (best < 0) {
                break;
            }
            result.add(str.substring(from, best));
            from = best + bestDelimiter.length();
        }
        result.add(str.substring(from));
        return result;
    }

    /**
     * Bit 2 of mask: ignoreCase left out (false); bit 4: limit left out (0).
     */
    public static List<String> split(CharSequence s, String[] delimiters, boolean ignoreCase, int limit, int mask,
                                     Object marker) {
        return split(s, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) == 0 ? limit : 0);
    }

    /**
     * Leading and trailing whitespace removed.
     */
    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end);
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
