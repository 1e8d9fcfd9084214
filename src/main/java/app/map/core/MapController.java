package app.map.core;

import com.belronor.android.framework.map.SdkMapConfig;

import core.MapSetting;

/** Map settings controller: reads the map configuration and hands out the settings of each map. */
public interface MapController {

    <T extends MapSetting> T getComponent(Class<T> settingsClass);

    /**
     * Reads the map configuration that getComponent and getProvider hand out.
     */
    void initialize(SdkMapConfig config);

    /**
     * The settings and services registered for the map with this id.
     */
    ServiceLocator getProvider(int id);
}
