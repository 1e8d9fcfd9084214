/*
 * Holds one shared UTC time zone for code that needs it.
 */
package utils;

import java.util.TimeZone;

public final class TimeZones {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private TimeZones() {
    }
}
