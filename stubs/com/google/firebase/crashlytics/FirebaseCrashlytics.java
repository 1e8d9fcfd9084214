// Stand-in for Firebase Crashlytics (firebase-crashlytics is not served here): the members CrashlyticsHelper calls.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;
    private Boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Empty in this stub; Crashlytics itself uploads crash reports cached on the device.
     */
    public void sendUnsentReports() {
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCrashlyticsCollectionEnabled(Boolean enabled) {
        collectionEnabled = enabled;
    }
}
