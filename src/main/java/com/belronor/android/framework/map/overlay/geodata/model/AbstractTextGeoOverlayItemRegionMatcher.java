/*
 * Decides whether a text item touches a region by comparing two rectangles in image coordinates:
 * the text's bounds, measured with a Paint styled by the subclass, and the region projected into
 * the image. The Paint and both RectF objects are borrowed from the shared pools for the test and
 * handed back in a finally block, so each exit returns them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLngBounds;

import app.map.overlay.OverlayImage;

/** Matches the region against the rectangle of the item's text. */
abstract class AbstractTextGeoOverlayItemRegionMatcher implements GeoOverlayItemRegionMatcher {

    /**
     * Subclasses set the text's style on the paint; matches always passes a zoom factor of 1.0
     * here.
     */
    protected abstract void matchStyle(GeoOverlayItem item, Paint paint, double zoomFactor, Context context);

    @Override
    public boolean matches(final GeoOverlayItem item, final LatLngBounds region, final OverlayImage image,
            final int zoom, final Context context) {
        // The item must be an AbstractTextGeoOverlayItem, or the cast throws ClassCastException.
        final AbstractTextGeoOverlayItem textItem = (AbstractTextGeoOverlayItem) item;
        // Hidden or null text draws nothing and so can't intersect; returning here also skips
        // borrowing pooled objects.
        if (!textItem.isTextVisible() || null == textItem.getText()) {
            return false;
        }
        final Paint paint = PoolHolder.paintPool.obtain();
        final RectF text = PoolHolder.rectFPool.obtain();
        final RectF area = PoolHolder.rectFPool.obtain();
        try {
            // The style has to be on the paint before textRect measures with it, or the text would
            // be measured with a blank paint.
            matchStyle(item, paint, 1.0, context);
            AbstractTextGeoOverlayItemDrawer.textRect(textItem, image, paint, 1.0, text);
            AbstractGeoOverlayItem.projectRegion(region, image, area);
            return RectF.intersects(text, area);
        } finally {
            PoolHolder.paintPool.release(paint);
            PoolHolder.rectFPool.release(text);
            PoolHolder.rectFPool.release(area);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
