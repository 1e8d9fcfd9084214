package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;

/** What the geo objects share: their type, and none of the kinds until a subclass is one. */
abstract class AbstractGeoObject implements GeoObject {

    private final StormCellType type;

    AbstractGeoObject(final StormCellType type) {
        this.type = type;
    }

    @Override
    public StormCellType getGeoDataType() {
        return type;
    }

    @Override
    public boolean isDisplayable() {
        // Not drawn by default; a subclass that is displayed overrides this.
        return false;
    }

    @Override
    public EWSDStormCell asStormCell() {
        // Null means "not this kind"; a subclass overrides only the view it really is.
        return null;
    }

    @Override
    public WeatherFront asWeatherFront() {
        return null;
    }

    @Override
    public PressureCenter asPressureCenter() {
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }
}
