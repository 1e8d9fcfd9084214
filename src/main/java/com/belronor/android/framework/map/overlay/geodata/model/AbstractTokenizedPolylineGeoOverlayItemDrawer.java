/*
 * Draws a polyline item by projecting its points into the image and handing them, with the
 * subclass's line width, to a token processor that draws the line and then the symbols along it.
 * The subclass creates the processor and releases it; release runs in a finally block, so it
 * happens even when processing throws.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

/** Draws a polyline item through a token processor that gets the line and each of its symbols. */
abstract class AbstractTokenizedPolylineGeoOverlayItemDrawer implements GeoOverlayItemDrawer {

    protected abstract TokenProcessor prepareTokenProcessor(PolylineGeoOverlayItem item, int index,
            OverlayImage callback, Cancelable cancel, Canvas canvas, double scale, ServiceLocator serviceLocator,
            Context context);

    protected abstract double getLineWidth(PolylineGeoOverlayItem item);

    protected abstract void releaseTokenProcessor(TokenProcessor processor);

    @Override
    public void draw(final GeoOverlayItem item, final int zoom, final OverlayImage image, final Cancelable cancel,
            final Canvas canvas, final double scale, final ServiceLocator serviceLocator, final Context context) {
        // The item must be a PolylineGeoOverlayItem, or the cast throws ClassCastException.
        final PolylineGeoOverlayItem polyline = (PolylineGeoOverlayItem) item;
        final TokenProcessor processor = prepareTokenProcessor(polyline, 0, image, cancel, canvas, scale,
                serviceLocator, context);
        // The processor must be a BaseTokenProcessor for the cast; the symbol step there is this
        // line width times the processor's pattern scale.
        try {
            ((BaseTokenProcessor) processor).process(polyline.project(image), getLineWidth(polyline));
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
