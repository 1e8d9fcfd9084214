/*
 * Answers feature switches by name; every default method here forwards to isFeatureEnabled, so an
 * implementer supplies only that one lookup.
 */
package feature;

import core.MapSetting;
import sources.OverlaySource;

/** Feature switches read from the &lt;Features&gt; configuration section. */
public interface FeatureSetting extends MapSetting, OverlaySource {

    /**
     * The single lookup the default methods below rely on.
     */
    boolean isFeatureEnabled(String featureName);

    default boolean isEnabled(String featureName) {
        return isFeatureEnabled(featureName);
    }

    default boolean isTesseraEnabled() {
        return isFeatureEnabled("Tessera");
    }

    default boolean isInrixEnabled() {
        return isFeatureEnabled("Inrix");
    }
}
