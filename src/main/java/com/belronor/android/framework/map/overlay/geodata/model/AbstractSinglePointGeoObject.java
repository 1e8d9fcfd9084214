/*
 * Base for geo objects at one position. It stores the position and type, sorts objects of one type
 * north to south and then west to east, and parcels the latitude, longitude and type ordinal in
 * that order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.google.android.gms.maps.model.LatLng;

abstract class AbstractSinglePointGeoObject extends AbstractGeoObject implements SinglePointGeoObject {

    private final LatLng position;

    AbstractSinglePointGeoObject(final Parcel source) {
        // Java evaluates arguments left to right, so the first double read is the latitude,
        // matching writeToParcel.
        this(new LatLng(source.readDouble(), source.readDouble()), StormCellType.values()[source.readInt()]);
    }

    AbstractSinglePointGeoObject(final LatLng position, final StormCellType type) {
        super(type);
        this.position = position;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    /** Orders by type, then north to south, then west to east. */
    @Override
    public int compareTo(final GeoObject another) {
        if (null == another) {
            return 1;
        }
        final int byType = getGeoDataType().compareTo(another.getGeoDataType());
        if (0 != byType || !(another instanceof SinglePointGeoObject)) {
            return byType;
        }
        final LatLng other = ((SinglePointGeoObject) another).getPosition();
        // The arguments are swapped to sort north first: this object at latitude 10 against
        // another at 20 gives compare(20, 10) = 1, so this one comes after.
        final int byLatitude = Double.compare(other.latitude, position.latitude);
        return 0 != byLatitude ? byLatitude : Double.compare(position.longitude, other.longitude);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(position.latitude);
        dest.writeDouble(position.longitude);
        dest.writeInt(getGeoDataType().ordinal());
    }
}
