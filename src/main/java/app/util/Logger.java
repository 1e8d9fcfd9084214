/*
 * Thin static wrappers over android.util.Log that pass the tag and message through unchanged. Each
 * method maps to one Log priority: info to i, log to v, debug to d, warn to w, error and exception
 * to e.
 */
package app.util;

import android.util.Log;

/** Static logging, written to android.util.Log. */
public final class Logger {

    /** Whether the verbose logs are written. */
    public static boolean debug = false;

    private Logger() {
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    /**
     * Writes at verbose priority, the lowest, which logcat filtering often hides.
     */
    public static void log(final String tag, final String message) {
        Log.v(tag, message);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }

    /**
     * Identical to the three-argument error; both log the throwable's stack trace.
     */
    public static void exception(final String tag, final String message, final Throwable error) {
        Log.e(tag, message, error);
    }

    public static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void warn(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void error(final String tag, final String message, final Throwable error) {
        Log.e(tag, message, error);
    }
}
