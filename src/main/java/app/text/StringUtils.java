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
}
