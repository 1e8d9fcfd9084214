// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (play-services-analytics is not served here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            hit.put("&cm" + index, Float.toString(metric));
            return this;
        }

        /**
         * Unlike the SDK's EventBuilder, the built map has no "&t" hit-type entry, only the fields
         * that were set.
         */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
