/*
 * Holds a front's points as its own copy, writes them to a parcel and reads them back, and
 * computes their bounding box.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The points of a polyline geo object. */
public class GeoPointHolder {

    private final List<LatLng> points;

    public GeoPointHolder(final List<LatLng> points) {
        // Copies the list, so later changes to the caller's list don't reach the holder.
        this.points = new ArrayList<LatLng>(points);
    }

    /**
     * Reads the layout writeToParcel writes: a count, then latitude and longitude per point; Java
     * evaluates the two reads left to right, latitude first.
     */
    GeoPointHolder(final Parcel source) {
        final int size = source.readInt();
        points = new ArrayList<LatLng>(size);
        for (int i = 0; i < size; i++) {
            points.add(new LatLng(source.readDouble(), source.readDouble()));
        }
    }

    void writeToParcel(final Parcel dest) {
        dest.writeInt(points.size());
        for (final LatLng point : points) {
            dest.writeDouble(point.latitude);
            dest.writeDouble(point.longitude);
        }
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so an
     * empty holder has no bounds.
     */
    public LatLngBounds getBounds() {
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (final LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }
}
