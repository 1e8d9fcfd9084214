package com.belronor.android.framework.map.overlay.rasterlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** The image of one raster tile; released when drawn. */
public class RasterTileImage {

    private Bitmap bitmap;

    public RasterTileImage(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isLoaded() {
        return null != bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Draws the tile with its top-left corner at x, y. */
    public void draw(final Canvas canvas, final int x, final int y) {
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }

    /**
     * Only drops the reference; the bitmap is not recycled here. Afterwards isLoaded returns false
     * and draw does nothing.
     */
    public void release() {
        bitmap = null;
    }
}
