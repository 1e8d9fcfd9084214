package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

/**
 * A drawable and clickable map item of one geo object; drawing goes to its drawer, hit and visibility tests to its
 * region matcher.
 */
public interface GeoOverlayItem extends Parcelable {

    GeoObject getGeoObject();

    boolean isClickable();

    /** @return whether the item reaches into the region (e.g. a tile) */
    boolean isVisibleIn(LatLngBounds region, OverlayImage image, int zoom, Context context);

    /** Draws the item into the canvas of the image; image points are multiplied by {@code scale}. */
    void draw(int zoom, OverlayImage image, Cancelable cancel, Canvas canvas, double scale,
            ServiceLocator serviceLocator, Context context);

    /** @return whether a tap at {@code position}, covering {@code region}, hits the item */
    boolean isHit(LatLng position, LatLngBounds region, OverlayImage image, int zoom, Context context);
}
