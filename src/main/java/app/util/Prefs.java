/*
 * Reads and writes typed values in the app's default SharedPreferences, fetched from the
 * application context on every call. Writes use apply, which updates the in-memory copy at once
 * and saves to disk in the background without reporting a failure.
 */
package app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydania.news.App;

public final class Prefs {

    private Prefs() {
    }

    private static SharedPreferences preferences() {
        // App.getContext() must already return a context before the first read or write.
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static boolean exists(String key) {
        // True whenever the key is stored, whatever the type of its value.
        return preferences().contains(key);
    }

    public static boolean getPref(String key, boolean defaultValue) {
        // SharedPreferences getters throw ClassCastException when the key holds a value of another
        // type.
        return preferences().getBoolean(key, defaultValue);
    }

    public static String getPref(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static long getPref(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static void setPref(String key, boolean value) {
        // Each call opens and applies its own editor, so values set one after another are saved
        // separately.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void setPref(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static void setPref(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
