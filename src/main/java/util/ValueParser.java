/*
 * Turns configuration text into int, float, double, boolean or Date values without throwing.
 * Malformed text falls back to the caller's default, or to false or null.
 */
package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/** Parses configuration values, with a default for missing or malformed text. */
public final class ValueParser {

    private ValueParser() {
    }

    /**
     * A null value throws at trim(), and that is caught like a parse error, so both give the
     * default. For example, " 42 " gives 42 and "4.2" gives the default.
     */
    public static int parseInt(final String value, final int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (final RuntimeException ex) {
            return defaultValue;
        }
    }

    public static float parseFloat(final String value, final float defaultValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (final RuntimeException ex) {
            return defaultValue;
        }
    }

    public static double parseDouble(final String value, final double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (final RuntimeException ex) {
            return defaultValue;
        }
    }

    /**
     * Only "true" in any letter case after trimming gives true; null, "yes" and "1" give false.
     */
    public static boolean parseBoolean(final String value) {
        return null != value && Boolean.parseBoolean(value.trim());
    }

    /**
     * Both a ParseException and a runtime failure, such as a null value, give null.
     */
    public static Date parseDate(final String value, final DateFormat format) {
        try {
            return format.parse(value.trim());
        } catch (final ParseException | RuntimeException ex) {
            return null;
        }
    }
}
