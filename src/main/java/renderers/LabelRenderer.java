/*
 * Writes the item's label in the item's colour, centred horizontally on the item with the baseline
 * two text sizes below it.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Writes the item's label, size pixels high, centred below the item.
 */
public class LabelRenderer extends PointRenderer {

    public LabelRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        if (ctx.label == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ctx.color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        // The y argument is the text baseline, so size 12 puts it 24 px below the item.
        canvas.drawText(ctx.label, x, y + size * 2f, paint);
    }
}
