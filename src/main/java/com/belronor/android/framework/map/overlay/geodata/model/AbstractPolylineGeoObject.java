package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;

abstract class AbstractPolylineGeoObject implements PolylineGeoObject {

    private final GeoPointHolder points;
    private final StormCellType type;

    AbstractPolylineGeoObject(final Parcel source) {
        points = new GeoPointHolder(source);
        type = StormCellType.values()[source.readInt()];
    }

    AbstractPolylineGeoObject(final GeoPointHolder points, final StormCellType type) {
        this.points = points;
        this.type = type;
    }

    @Override
    public GeoPointHolder getPoints() {
        return points;
    }

    @Override
    public StormCellType getGeoDataType() {
        return type;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public EWSDStormCell asStormCell() {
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
    public int compareTo(final GeoObject another) {
        return null == another ? 1 : type.compareTo(another.getGeoDataType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        points.writeToParcel(dest);
        dest.writeInt(type.ordinal());
    }
}
