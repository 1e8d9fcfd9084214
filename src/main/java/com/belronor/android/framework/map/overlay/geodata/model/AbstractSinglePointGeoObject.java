package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.google.android.gms.maps.model.LatLng;

abstract class AbstractSinglePointGeoObject implements SinglePointGeoObject {

    private final LatLng position;
    private final StormCellType type;

    AbstractSinglePointGeoObject(final Parcel source) {
        position = new LatLng(source.readDouble(), source.readDouble());
        type = StormCellType.values()[source.readInt()];
    }

    AbstractSinglePointGeoObject(final LatLng position, final StormCellType type) {
        this.position = position;
        this.type = type;
    }

    @Override
    public LatLng getPosition() {
        return position;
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

    /** Orders by type, then north to south, then west to east. */
    @Override
    public int compareTo(final GeoObject another) {
        if (null == another) {
            return 1;
        }
        final int byType = type.compareTo(another.getGeoDataType());
        if (0 != byType || !(another instanceof SinglePointGeoObject)) {
            return byType;
        }
        final LatLng other = ((SinglePointGeoObject) another).getPosition();
        final int byLatitude = Double.compare(other.latitude, position.latitude);
        return 0 != byLatitude ? byLatitude : Double.compare(position.longitude, other.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(position.latitude);
        dest.writeDouble(position.longitude);
        dest.writeInt(type.ordinal());
    }
}
