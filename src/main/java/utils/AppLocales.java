package utils;

import java.util.Locale;

/**
 * A fixed locale makes config values parse the same way on every device.
 */
public final class AppLocales {

    /** Locale of the configuration values (dates such as "6/1"). */
    public static final Locale DEFAULT = Locale.US;

    private AppLocales() {
    }
}
