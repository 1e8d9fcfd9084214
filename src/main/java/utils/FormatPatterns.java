package utils;

import android.content.Context;
import android.text.format.DateFormat;

public final class FormatPatterns {

    private FormatPatterns() {
    }

    /** @return the pattern string for the device's 12-hour clock, else the one for its 24-hour clock */
    public static String select(final int pattern12, final int pattern24, final Context context) {
        // Both arguments are string resource ids. The choice follows the device's 12/24-hour
        // setting.
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24 : pattern12);
    }
}
