package app.text;

import android.text.TextUtils;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean areEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }

    public static boolean equals(CharSequence first, CharSequence second) {
        return TextUtils.equals(first, second);
    }

    /** Whether text contains pattern, ignoring case (story links, content types). */
    public static boolean matches(String text, String pattern) {
        return text != null && pattern != null
                && text.toLowerCase(java.util.Locale.ROOT).contains(pattern.toLowerCase(java.util.Locale.ROOT));
    }

    /** The items joined by separator ("" for none). */
    public static String join(java.util.List<String> items, char separator) {
        return TextUtils.join(String.valueOf(separator), items);
    }
}
