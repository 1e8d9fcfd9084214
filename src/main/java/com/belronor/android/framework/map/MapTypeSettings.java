/*
 * Map-type component that keeps the user's choice in shared preferences and tells registered
 * listeners when it changes. Its XML handler fills a per-container table of map types, and
 * selectDefaultMapType picks the default from that table. loadMapType returns the stored
 * preference, or that default when none is stored.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.Set;

import app.map.core.ServiceLocator;
import app.mapapi.XmlElementHandler;
import maptype.MapTypeListener;
import maptype.MapTypeProvider;
import app.res.StringRes;

public class MapTypeSettings extends BaseLayerManager implements MapTypeProvider {

    /**
     * Both fields start as HYBRID until selectDefaultMapType replaces the default.
     */
    private MapType currentMapType = MapType.HYBRID;
    private MapType defaultMapType = currentMapType;

    private final SparseArray<MapType> mapTypesById;
    private final String prefKey;

    private final Set<MapTypeListener> listeners;

    MapTypeSettings(final Context context,
            final ServiceLocator settingsRepository, final SharedPreferences pref) {
        super(context, settingsRepository, pref);
        this.mapTypesById = new SparseArray<MapType>();
        this.prefKey = this.context.getString(StringRes.map_type_pref_key);
        this.listeners = new LinkedHashSet<MapTypeListener>();
    }

    private void notifyMapTypeChanged(final MapType mapType) {
        if (null != this.listeners) {
            synchronized (this.listeners) {
                for (final MapTypeListener listener : this.listeners) {
                    listener.onMapTypeChanged(mapType);
                }
            }
        }
    }

    @Override
    public void removeListener(final MapTypeListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void addListener(final MapTypeListener listener) {
        if (null != this.listeners) {
            synchronized (this.listeners) {
                // A newly added listener is called at once with the current type, while adding the
                // same listener again does nothing.
                if (this.listeners.add(listener)) {
                    listener.onMapTypeChanged(loadMapType());
                }
            }
        }
    }

    @Override
    public XmlElementHandler createHandler() {
        return new MapTypeXmlParser(this);
    }

    void putMapType(final MapType mapType, final int containerId) {
        this.mapTypesById.put(containerId, mapType);
    }

    /**
     * Re-reads the preference on every call and resets currentMapType first, so a cleared
     * preference falls back to the default. A stored unknown name parses to NORMAL.
     */
    public MapType loadMapType() {
        final String mapTypePref = this.preferences.getString(this.prefKey, null);
        this.currentMapType = this.defaultMapType;
        if (!TextUtils.isEmpty(mapTypePref)) {
            this.currentMapType = MapType.parse(mapTypePref);
        }

        return this.currentMapType;
    }

    /**
     * Falls back in two steps: the container's entry, else the defaultId entry, else HYBRID. With
     * entries {1: TERRAIN}, selectDefaultMapType(5, 1) picks TERRAIN.
     */
    void selectDefaultMapType(final int containerId, final int defaultId) {
        this.defaultMapType = this.mapTypesById.get(containerId,
                this.mapTypesById.get(defaultId, MapType.HYBRID));
    }

    @Override
    public void setMapType(final MapType mapType) {
        this.currentMapType = mapType;
        // Null clears the stored choice without notifying listeners, so the next loadMapType
        // returns the default.
        if (null == mapType) {
            this.preferences.edit().remove(this.prefKey).apply();
        } else {
            this.preferences.edit().putString(this.prefKey, mapType.name()).apply();
            notifyMapTypeChanged(mapType);
        }
    }
}
