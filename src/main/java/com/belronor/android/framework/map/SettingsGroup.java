/*
 * Keeps one map's settings keyed by type in insertion order. Subclasses supply the id and the
 * preferences, and three separate slots hold the stores the map view reads directly.
 * ServiceLocatorImpl checks containsSettings before it reads, and asks group 1 when the answer is
 * false.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import core.MapSetting;
import core.SettingsContainer;

/** Settings of one map (by id): the settings types it accepts, its preferences and its stores. */
abstract class SettingsGroup implements SettingsContainer {

    /**
     * A LinkedHashMap, so getAllSettings yields the stores in the order they were first put.
     * Putting the same type again replaces the store but keeps its place in that order.
     */
    private final Map<Class<? extends MapSetting>, MapSetting> settings =
            new LinkedHashMap<Class<? extends MapSetting>, MapSetting>();

    /* the stores the map view uses directly (MapOverlaySettings, WeatherLayerManager, MapTypeSettings) */
    private MapSetting weatherLayerProvider;
    private MapSetting weatherLayerManager;
    private MapTypeSettings mapTypeSettings;

    abstract int getId();

    abstract SharedPreferences getPreferences();

    /** @return the settings types this group accepts, null for all */
    List<Class<? extends MapSetting>> getAllowedSettings() {
        return null;
    }

    void putSettings(final Class<? extends MapSetting> type, final MapSetting setting) {
        this.settings.put(type, setting);
    }

    boolean containsSettings(final Class<?> type) {
        // Needs an exact class match; a subtype or supertype of a registered key does not count.
        return this.settings.containsKey(type);
    }

    <T extends MapSetting> T getSettings(final Class<T> type) {
        // Returns null for a type that was never put, and type.cast throws if the stored entry is
        // of another type.
        return type.cast(this.settings.get(type));
    }

    Iterable<MapSetting> getAllSettings() {
        return this.settings.values();
    }

    void setWeatherLayerProvider(final MapSetting weatherLayerProvider) {
        this.weatherLayerProvider = weatherLayerProvider;
    }

    MapSetting getWeatherLayerProvider() {
        return this.weatherLayerProvider;
    }

    void setWeatherLayerManager(final MapSetting weatherLayerManager) {
        this.weatherLayerManager = weatherLayerManager;
    }

    MapSetting getWeatherLayerManager() {
        return this.weatherLayerManager;
    }

    void setMapTypeSettings(final MapTypeSettings mapTypeSettings) {
        this.mapTypeSettings = mapTypeSettings;
    }

    MapTypeSettings getMapTypeSettings() {
        return this.mapTypeSettings;
    }
}
