package app.map.core;

import feature.FeatureSetting;

/** Settings/services of one map, looked up by the type they were registered under. */
public interface ServiceLocator {

    <T> T get(Class<T> type);

    /**
     * The feature settings of the map this locator belongs to.
     */
    FeatureSetting getFeatureFlags();
}
