package com.belronor.android.framework.map;

/** Public mirror of the active raster layer's time direction (TimeDirection), as LayerAnimation is of AnimationType. */
public enum TimeDisplayMode {
    /**
     * Same constants in the same order as TimeDirection.
     */
    PAST,
    FUTURE
}
