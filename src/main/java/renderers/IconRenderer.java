/*
 * Draws the item's bitmap centred on its canvas point at full alpha; nothing is drawn when the
 * item has no icon.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Draws the item's icon centred on the item (nothing without an icon).
 */
public class IconRenderer extends PointRenderer {

    public IconRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        if (ctx.icon == null) {
            return;
        }
        // The paint may keep alpha from an earlier colour, and 255 makes the bitmap opaque.
        paint.setAlpha(255);
        canvas.drawBitmap(ctx.icon, x - ctx.icon.getWidth() / 2f, y - ctx.icon.getHeight() / 2f, paint);
    }
}
