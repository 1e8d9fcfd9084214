package com.belronor.android.framework.map.overlay.geodata;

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

    /** @return whether the data of this type is drawn at the map zoom; every type is drawn at every zoom */
    public boolean isSupportedAtZoom(final int zoom) {
        return zoom >= 0;
    }

    public static StormCellType fromIndex(final int index) {
        final StormCellType[] types = values();
        return index >= 0 && index < types.length ? types[index] : UNKNOWN;
    }
}
