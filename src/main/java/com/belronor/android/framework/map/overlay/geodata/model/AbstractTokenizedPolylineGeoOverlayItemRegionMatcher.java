/*
 * Tests whether a polyline item reaches into a region by running its projected points through the
 * same token walk the drawer uses, with a region processor that records intersection instead of
 * drawing. The subclass creates the processor for the region and releases it afterwards in a
 * finally block.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLngBounds;

import app.map.overlay.OverlayImage;

/** Matches a region against a polyline item's line and symbols through a region token processor. */
abstract class AbstractTokenizedPolylineGeoOverlayItemRegionMatcher implements GeoOverlayItemRegionMatcher {

    protected abstract RegionTokenProcessor prepareTokenProcessor(PolylineGeoOverlayItem item, LatLngBounds bounds,
            OverlayImage callback, int index, Context context);

    protected abstract double getLineWidth(PolylineGeoOverlayItem item);

    protected abstract void releaseTokenProcessor(RegionTokenProcessor processor);

    @Override
    public boolean matches(final GeoOverlayItem item, final LatLngBounds region, final OverlayImage image,
            final int zoom, final Context context) {
        final PolylineGeoOverlayItem polyline = (PolylineGeoOverlayItem) item;
        // Index 0 is passed as in the drawer; the processor holds the region and gathers the
        // result while process runs.
        final RegionTokenProcessor processor = prepareTokenProcessor(polyline, region, image, 0, context);
        try {
            ((BaseTokenProcessor) processor).process(polyline.project(image), getLineWidth(polyline));
            // The result is read inside the try, before the finally block releases the processor.
            return processor.isIntersected();
        } finally {
            releaseTokenProcessor(processor);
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
