package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;

/** One geo feature (storm cell, front, pressure centre, ...) of an overlay, able to create its map item. */
public interface GeoObject extends Parcelable, Comparable<GeoObject> {

    StormCellType getGeoDataType();

    boolean isDisplayable();

    EWSDStormCell asStormCell();

    WeatherFront asWeatherFront();

    PressureCenter asPressureCenter();

    /**
     * GeoDataCollection.toOverlayItems calls this once per object.
     */
    GeoOverlayItem createOverlayItem();
}
