/*
 * Null-tolerant string checks and small conversions built on Android's TextUtils. Several equality
 * and emptiness methods are aliases for the same TextUtils call, while isValid, matches and
 * toDisplayText add trimming or case folding of their own.
 */
package app.text;

import android.text.TextUtils;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * TextUtils.equals returns true when both arguments are null or both have the same characters;
     * it returns false when only one is null.
     */
    public static boolean areEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }

    public static boolean equals(CharSequence first, CharSequence second) {
        return TextUtils.equals(first, second);
    }

    public static boolean isEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }

    public static boolean isSame(String first, String second) {
        return TextUtils.equals(first, second);
    }

    /**
     * Returns true for null or length zero; a string of spaces counts as not empty here, unlike in
     * isValid.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** Not null and not blank. */
    public static boolean isValid(String text) {
        // trim strips leading and trailing characters up to U+0020, so "  " is rejected while " a
        // " is accepted.
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isValidUrl(String text) {
        // isValid runs first, so a null never reaches the matcher; matches() requires the whole
        // text to fit WEB_URL, not just a part of it.
        return isValid(text) && android.util.Patterns.WEB_URL.matcher(text).matches();
    }

    public static String join(java.util.Collection<?> items, char separator) {
        // TextUtils.join puts the separator between the items' toString values; an empty
        // collection gives "".
        return TextUtils.join(String.valueOf(separator), items);
    }

    /** Whether text contains pattern, ignoring case (story links, content types). */
    public static boolean matches(String text, String pattern) {
        // Lower-casing with Locale.ROOT avoids locale-specific rules such as the Turkish dotless
        // i; matches("Video/MP4", "video") is true.
        return text != null && pattern != null
                && text.toLowerCase(java.util.Locale.ROOT).contains(pattern.toLowerCase(java.util.Locale.ROOT));
    }

    /** A title as shown on screen: trimmed, "" for null. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Alias of toDisplayText: trims the title, and null becomes "".
     */
    public static String formatTitle(String title) {
        return toDisplayText(title);
    }
}
