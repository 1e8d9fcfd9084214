package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;

import com.belronor.android.framework.map.GeoCalloutDataLoader;
import com.belronor.android.framework.map.GeoCalloutTextFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;
import java.util.Locale;

import app.map.core.ServiceLocator;
import app.mapapi.GeoOverlayFactory;

/** Geo data category of an overlay; &lt;OverlayIndex&gt; in the configuration is its position in this list. */
public enum StormCellType {
    WEATHER_FRONT,
    TROPICAL_MODEL_TRACK,
    LIGHTNING,
    COASTAL,
    WEATHER_ALERT,
    EARTHQUAKE,
    STORM_CELL,
    EWSD_STORM_CELL,
    HURRICANE,
    TRAFFIC_INCIDENT,
    BUOY,
    TIDE,
    UNKNOWN;

    public static StormCellType fromIndex(final int index) {
        final StormCellType[] types = values();
        return index >= 0 && index < types.length ? types[index] : UNKNOWN;
    }

    /** Whether overlays of this kind are drawn (UNKNOWN has nothing to draw). */
    public boolean isVisible() {
        return this != UNKNOWN;
    }

    /** Loader of extra callout data for tapped items; null: the items carry all that the callout shows. */
    public GeoCalloutDataLoader createDataLoader(final ServiceLocator services) {
        return null;
    }

    /** Maker of the callout body for tapped items of this kind. */
    public GeoOverlayFactory createOverlayFactory(final ServiceLocator services) {
        return new GeoCalloutTextFactory();
    }

    /** Callout title: the kind (e.g. "Storm cell"), with the number of tapped items when there are several. */
    public CharSequence getCalloutTitle(final Context context, final List<GeoOverlayItem> items) {
        final String kind = name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
        return items != null && items.size() > 1 ? kind + " (" + items.size() + ")" : kind;
    }
}
