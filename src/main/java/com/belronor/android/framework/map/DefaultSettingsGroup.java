package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

/** The settings group of map id 1 that every lookup falls back to; accepts all settings types. */
class DefaultSettingsGroup extends SettingsGroup {

    private final SharedPreferences preferences;

    DefaultSettingsGroup(final Context context) {
        // One private preferences file, shared by every use of the default group.
        this.preferences = context.getSharedPreferences("wsi_map_settings", Context.MODE_PRIVATE);
    }

    @Override
    int getId() {
        // Id 1 is the group ServiceLocatorImpl falls back to.
        return 1;
    }

    @Override
    SharedPreferences getPreferences() {
        return this.preferences;
    }
}
