/*
 * Draws a heading arrow: a 2 px shaft from the item's point to a tip size pixels away, and a
 * filled triangular head.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Path;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Draws an arrow of the item's colour, size pixels long, from the item towards its heading (degrees clockwise from north).
 */
public class ArrowRenderer extends PointRenderer {

    public ArrowRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        // Screen y grows downward, so y subtracts the cosine: heading 0 puts the tip at (x, y -
        // size), and heading 90 puts it at (x + size, y).
        double angle = Math.toRadians(ctx.heading);
        float tipX = x + (float) (Math.sin(angle) * size);
        float tipY = y - (float) (Math.cos(angle) * size);
        paint.setColor(ctx.color);
        paint.setStrokeWidth(2f);
        canvas.drawLine(x, y, tipX, tipY, paint);
        Path head = new Path();
        head.moveTo(tipX, tipY);
        // The head's base corners sit at 0.7 size, 0.3 radians either side of the heading; for
        // example, size 20 puts them 14 px from the item.
        head.lineTo(x + (float) (Math.sin(angle - 0.3) * size * 0.7), y - (float) (Math.cos(angle - 0.3) * size * 0.7));
        head.lineTo(x + (float) (Math.sin(angle + 0.3) * size * 0.7), y - (float) (Math.cos(angle + 0.3) * size * 0.7));
        head.close();
        // Fill style stays set on the paint after drawing.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(head, paint);
    }
}
