/*
 * Base drawer for text items. A subclass styles the pooled Paint, the text's rectangle is centred
 * on the object's projected position, and the text is drawn inside it. Positions are multiplied by
 * the draw scale, which is also passed to applyStyle as the zoom factor. Items whose text is
 * hidden or null are skipped before any pooled object is taken.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

/** Draws the item's text centred on its object's position. */
abstract class AbstractTextGeoOverlayItemDrawer implements GeoOverlayItemDrawer {

    protected abstract void applyStyle(GeoOverlayItem item, Paint paint, double zoomFactor, Context context);

    @Override
    public void draw(final GeoOverlayItem item, final int zoom, final OverlayImage image, final Cancelable cancel,
            final Canvas canvas, final double scale, final ServiceLocator serviceLocator, final Context context) {
        // The item must be an AbstractTextGeoOverlayItem holding a SinglePointGeoObject, or the
        // casts throw.
        final AbstractTextGeoOverlayItem textItem = (AbstractTextGeoOverlayItem) item;
        if (!textItem.isTextVisible() || null == textItem.getText()) {
            return;
        }
        final Paint paint = PoolHolder.paintPool.obtain();
        final RectF rect = PoolHolder.rectFPool.obtain();
        try {
            // Styling comes first because textRect measures the text with this paint.
            applyStyle(item, paint, scale, context);
            textRect(textItem, image, paint, scale, rect);
            // The baseline sits one descent above the bottom: ascent -30, descent 10 and centre y
            // 100 give bottom 120 and baseline 110, so the glyphs span 80 to 120.
            canvas.drawText(textItem.getText(), rect.centerX(), rect.bottom - paint.descent(), paint);
        } finally {
            PoolHolder.paintPool.release(paint);
            PoolHolder.rectFPool.release(rect);
        }
    }

    /** Sets {@code result} to the rectangle of the text centred on the item's position, image points times scale. */
    static void textRect(final AbstractTextGeoOverlayItem item, final OverlayImage image, final Paint paint,
            final double scale, final RectF result) {
        final PointF point = PoolHolder.pointFPool.obtain();
        try {
            image.setLatLngAt(((SinglePointGeoObject) item.getGeoObject()).getPosition(), point);
            final float halfWidth = paint.measureText(item.getText()) / 2;
            final float halfHeight = (paint.descent() - paint.ascent()) / 2;
            final float x = (float) (point.x * scale);
            final float y = (float) (point.y * scale);
            result.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        } finally {
            PoolHolder.pointFPool.release(point);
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
