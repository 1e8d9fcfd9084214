/*
 * Base for geo objects made of a point list: it keeps the points and the type, orders only by
 * type, and parcels the points followed by the type's ordinal.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;

abstract class AbstractPolylineGeoObject extends AbstractGeoObject implements PolylineGeoObject {

    private final GeoPointHolder points;

    AbstractPolylineGeoObject(final Parcel source) {
        // Reads in the order writeToParcel writes; the ordinal indexes StormCellType.values(), so
        // reordering the enum changes parcelled data.
        this(new GeoPointHolder(source), StormCellType.values()[source.readInt()]);
    }

    AbstractPolylineGeoObject(final GeoPointHolder points, final StormCellType type) {
        super(type);
        this.points = points;
    }

    @Override
    public GeoPointHolder getPoints() {
        return points;
    }

    @Override
    public int compareTo(final GeoObject another) {
        return null == another ? 1 : getGeoDataType().compareTo(another.getGeoDataType());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        points.writeToParcel(dest);
        dest.writeInt(getGeoDataType().ordinal());
    }
}
