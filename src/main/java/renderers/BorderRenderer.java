/*
 * Draws a 2 px square outline centred on the item in the item's colour, and sets the paint back to
 * fill style afterwards.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Outlines a square of the item's colour, size pixels across, around the item (2 px border).
 */
public class BorderRenderer extends PointRenderer {

    public BorderRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        // Pulling the half-width in by 1 px keeps the centred 2 px stroke inside the size box:
        // size 20 gives half 9, so the stroke spans 8 to 10 px from the centre.
        float half = size / 2f - 1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(ctx.color);
        canvas.drawRect(x - half, y - half, x + half, y + half, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
