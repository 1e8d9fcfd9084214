// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (play-services-analytics is not served here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    /**
     * Always null here.
     */
    public String get(String key) {
        return params.get(key);
    }
}
