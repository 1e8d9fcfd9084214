/*
 * Resolves settings for one map id. It looks in that map's settings group first, and falls back to
 * group 1 when the map has no group or its group lacks the type.
 */
package com.belronor.android.framework.map;

import android.util.SparseArray;

import app.map.core.ServiceLocator;
import core.SettingsContainer;
import feature.FeatureSetting;

/** Service lookup of one map: its own settings group, else the default group 1. */
class ServiceLocatorImpl implements ServiceLocator {

    private final SdkMapConfig mapConfig;
    private final int id;
    private final SparseArray<SettingsContainer> settingsPerMap;

    ServiceLocatorImpl(final SdkMapConfig mapConfig, final int id,
            final SparseArray<SettingsContainer> settingsPerMap) {
        this.mapConfig = mapConfig;
        this.id = id;
        this.settingsPerMap = settingsPerMap;
    }

    @Override
    public <T> T get(final Class<T> type) {
        // Example: map 3 without FeatureSetting is answered by group 1, and if group 1 lacks it
        // too, the result is null. Entries are cast to SettingsGroup, and asSubclass throws for
        // types that do not extend MapSetting.
        SettingsGroup group = (SettingsGroup) this.settingsPerMap.get(this.id);
        if (null == group || !group.containsSettings(type)) {
            group = (SettingsGroup) this.settingsPerMap.get(1);
        }
        return null == group ? null : type.cast(group.getSettings(type.asSubclass(core.MapSetting.class)));
    }

    @Override
    public FeatureSetting getFeatureFlags() {
        return get(FeatureSetting.class);
    }

    SdkMapConfig getMapConfig() {
        return this.mapConfig;
    }
}
