/*
 * Polyline geo object tagged with a front type. It wraps itself in a WeatherFrontOverlayItemImpl
 * for display and writes the type to the parcel after the base fields.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;

class WeatherFrontImpl extends AbstractPolylineGeoObject implements WeatherFront {

    private final WeatherFrontType type;

    /**
     * Reads the type after the base fields, matching writeToParcel's order. Swapping the order on
     * either side breaks unparcelling.
     */
    private WeatherFrontImpl(final Parcel source) {
        super(source);
        type = (WeatherFrontType) source.readSerializable();
    }

    WeatherFrontImpl(final GeoPointHolder geoPointHolder, final StormCellType stormCellType, final WeatherFrontType type) {
        super(geoPointHolder, stormCellType);
        this.type = type;
    }

    /**
     * Lets code holding a general geo object narrow it to WeatherFront without a cast.
     */
    @Override
    public WeatherFront asWeatherFront() {
        return this;
    }

    @Override
    public GeoOverlayItem createOverlayItem() {
        return new WeatherFrontOverlayItemImpl(this);
    }

    @Override
    public WeatherFrontType getType() {
        return type;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(type);
    }

    /**
     * Unparcels through the private constructor, which reads the base fields and then the type.
     */
    public static final Parcelable.Creator<WeatherFront> CREATOR = new Parcelable.Creator<WeatherFront>() {

        @Override
        public WeatherFront createFromParcel(final Parcel source) {
            return new WeatherFrontImpl(source);
        }

        @Override
        public WeatherFront[] newArray(final int size) {
            return new WeatherFront[size];
        }
    };
}
