/*
 * Keeps one installation id per process: init loads it from private preferences or creates a
 * random UUID, and getId returns it, or null before init.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Installation id: generated once and kept in the app's preferences. */
public final class IdGenerator {

    private static final String PREFS = "id_generator";
    private static final String KEY = "installation_id";

    private static String id;

    private IdGenerator() {
    }

    public static synchronized void init(final Context context, final boolean persist) {
        // Once an id is known, later init calls change nothing, even with another persist value.
        if (null != id) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY, null);
        if (null == id) {
            id = UUID.randomUUID().toString();
            // Without persist, a new id lives only in memory, so the next process creates another.
            if (persist) {
                prefs.edit().putString(KEY, id).apply();
            }
        }
    }

    public static synchronized String getId() {
        return id;
    }
}
