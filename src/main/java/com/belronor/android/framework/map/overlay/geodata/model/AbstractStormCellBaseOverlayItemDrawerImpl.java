/*
 * Draws a storm-cell item as a filled circle in the colour a subclass picks for the cell, then
 * draws the item's own icon over it. The item must be an AbstractStormCellBaseOverlayItemImpl
 * holding a StormCellBase. The drawer holds no state, so it parcels nothing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.annotation.ColorInt;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

/** Draws a storm cell as a disc in the colour of its level with the cell's icon on top. */
abstract class AbstractStormCellBaseOverlayItemDrawerImpl implements GeoOverlayItemDrawer {

    @ColorInt
    protected abstract int getIconColor(StormCellBase stormCell);

    @Override
    public void draw(final GeoOverlayItem item, final int zoom, final OverlayImage image, final Cancelable cancel,
            final Canvas canvas, final double scale, final ServiceLocator serviceLocator, final Context context) {
        // Icon size in pixels: 24 dp at density 2 is 48 px.
        final float size = AbstractStormCellBaseOverlayItemImpl.ICON_SIZE_DP
                * context.getResources().getDisplayMetrics().density;
        final RectF rect = PoolHolder.rectFPool.obtain();
        final Paint paint = PoolHolder.paintPool.obtain();
        try {
            AbstractStormCellBaseOverlayItemImpl.iconRect(item, image, size, rect);
            // The whole rectangle, size included, is scaled, so 48 px at scale 0.5 draws 24 px
            // wide.
            rect.set((float) (rect.left * scale), (float) (rect.top * scale), (float) (rect.right * scale),
                    (float) (rect.bottom * scale));
            // A pooled Paint may hold earlier settings, so each setting this draw needs is set
            // here.
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getIconColor((StormCellBase) item.getGeoObject()));
            canvas.drawOval(rect, paint);
            final Drawable icon = ((AbstractStormCellBaseOverlayItemImpl) item).createIcon(context);
            // A cancel between the disc and the icon leaves just the disc.
            if (null != icon && !cancel.isCanceled()) {
                icon.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                icon.draw(canvas);
            }
        } finally {
            PoolHolder.rectFPool.release(rect);
            PoolHolder.paintPool.release(paint);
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
