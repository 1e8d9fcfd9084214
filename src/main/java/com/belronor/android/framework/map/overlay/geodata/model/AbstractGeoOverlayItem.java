package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

/** Common part of the geo overlay items: the geo object (parcelled with the item), drawer and matcher. */
abstract class AbstractGeoOverlayItem implements GeoOverlayItem {

    private final GeoObject geoObject;

    AbstractGeoOverlayItem(final Parcel source) {
        geoObject = source.readParcelable(getClass().getClassLoader());
    }

    AbstractGeoOverlayItem(final GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    protected abstract GeoOverlayItemDrawer getDrawer();

    protected abstract GeoOverlayItemRegionMatcher getRegionMatcher();

    @Override
    public GeoObject getGeoObject() {
        return geoObject;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isVisibleIn(final LatLngBounds region, final OverlayImage image, final int zoom,
            final Context context) {
        return getRegionMatcher().matches(this, region, image, zoom, context);
    }

    @Override
    public void draw(final int zoom, final OverlayImage image, final Cancelable cancel, final Canvas canvas,
            final double scale, final ServiceLocator serviceLocator, final Context context) {
        if (!cancel.isCanceled()) {
            getDrawer().draw(this, zoom, image, cancel, canvas, scale, serviceLocator, context);
        }
    }

    @Override
    public boolean isHit(final LatLng position, final LatLngBounds region, final OverlayImage image, final int zoom,
            final Context context) {
        return isClickable() && getRegionMatcher().matches(this, region, image, zoom, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(geoObject, flags);
    }

    /** Sets {@code result} to the image rectangle of the region. */
    static void projectRegion(final LatLngBounds region, final OverlayImage image, final RectF result) {
        final PointF southWest = PoolHolder.pointFPool.obtain();
        final PointF northEast = PoolHolder.pointFPool.obtain();
        try {
            image.setLatLngAt(region.southwest, southWest);
            image.setLatLngAt(region.northeast, northEast);
            result.set(southWest.x, northEast.y, northEast.x, southWest.y);
        } finally {
            PoolHolder.pointFPool.release(southWest);
            PoolHolder.pointFPool.release(northEast);
        }
    }
}
