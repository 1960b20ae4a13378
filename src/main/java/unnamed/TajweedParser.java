package unnamed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours Arabic text that carries inline tajweed marks of the form "[r[text]" or "[r:n[text]"
 * (r = one-letter rule code, n = an id that is ignored). Text outside marks, and text with no
 * marks at all, is kept as it is; a mark that is not closed is shown as plain text.
 * AnnotationParser uses this when verses come with inline marks instead of separate annotations.
 */
public class TajweedParser {

    private static final Map<Character, Integer> RULE_COLORS = new HashMap<>();

    static {
        RULE_COLORS.put('h', Color.parseColor("#AAAAAA")); // hamzat al-wasl
        RULE_COLORS.put('s', Color.parseColor("#AAAAAA")); // silent letter
        RULE_COLORS.put('l', Color.parseColor("#AAAAAA")); // lam shamsiyyah
        RULE_COLORS.put('n', Color.parseColor("#537FFF")); // normal madd
        RULE_COLORS.put('p', Color.parseColor("#4050FF")); // permissible madd
        RULE_COLORS.put('m', Color.parseColor("#000EBC")); // necessary madd
        RULE_COLORS.put('o', Color.parseColor("#2144C1")); // obligatory madd
        RULE_COLORS.put('q', Color.parseColor("#DD0008")); // qalqalah
        RULE_COLORS.put('c', Color.parseColor("#D500B7")); // ikhfa shafawi
        RULE_COLORS.put('f', Color.parseColor("#9400A8")); // ikhfa
        RULE_COLORS.put('w', Color.parseColor("#58B800")); // idgham shafawi
        RULE_COLORS.put('i', Color.parseColor("#26BFFD")); // iqlab
        RULE_COLORS.put('a', Color.parseColor("#169777")); // idgham with ghunnah
        RULE_COLORS.put('u', Color.parseColor("#169200")); // idgham without ghunnah
        RULE_COLORS.put('d', Color.parseColor("#A1A1A1")); // idgham mutajanisayn
        RULE_COLORS.put('b', Color.parseColor("#A1A1A1")); // idgham mutaqaribayn
        RULE_COLORS.put('g', Color.parseColor("#FF7E1E")); // ghunnah
    }

    public Spanned getSpanned(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (text == null) {
            return builder;
        }
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            int close = c == '[' ? findMarkEnd(text, i) : -1;
            if (close < 0) {
                builder.append(c);
                i++;
                continue;
            }
            // text.substring(i, close + 1) is "[r[...]" or "[r:n[...]".
            char rule = text.charAt(i + 1);
            int contentStart = text.indexOf('[', i + 1) + 1;
            int spanStart = builder.length();
            builder.append(text, contentStart, close);
            Integer color = RULE_COLORS.get(rule);
            if (color != null && builder.length() > spanStart) {
                builder.setSpan(new ForegroundColorSpan(color), spanStart, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = close + 1;
        }
        return builder;
    }

    /**
     * Index of the "]" that closes a mark starting at start, or -1 when text at start is not a
     * well-formed mark.
     */
    private static int findMarkEnd(String text, int start) {
        if (start + 2 >= text.length() || !Character.isLetter(text.charAt(start + 1))) {
            return -1;
        }
        int open = text.indexOf('[', start + 2);
        int close = text.indexOf(']', start + 2);
        if (open < 0 || close < 0 || open > close) {
            return -1;
        }
        // Only digits may stand between the rule letter and the inner "[" (the ":n" id).
        for (int k = start + 2; k < open; k++) {
            char c = text.charAt(k);
            if (c != ':' && !Character.isDigit(c)) {
                return -1;
            }
        }
        return close;
    }
}
