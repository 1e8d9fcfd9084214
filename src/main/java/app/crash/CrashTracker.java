package app.crash;

import com.facebook.FacebookSdk;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/*
 * Keeps track of which objects have thrown a crash. Call enable() to start tracking and
 * isTracked() to check whether an object has crashed.
 */
public class CrashTracker {

    /**
     * Weak keys: recording a sender does not keep it alive, and its entry disappears once the
     * sender is garbage collected.
     */
    private static final Set<Object> trackedObjects = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private static boolean enabled = false;

    public static void enable(){
        enabled = true;
    }

    public static void reportCrash(final Throwable tr, final Object sender) {

        // Until enable() is called, crashes are neither recorded nor logged.
        if (!enabled)
        {
            return;
        }

        trackedObjects.add(sender);

        // The SDK reporting depends on this flag, but the sender is recorded either way.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(tr);
            InstrumentData.Builder.build(tr, InstrumentData.Type.CrashShield).save();
        }

        logCrash(tr);
    }

    public static boolean isTracked(final Object sender) {
        return trackedObjects.contains(sender);
    }

    private static void logCrash(Throwable tr) {
    }
}
