package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Draws the grid lines through the item: one horizontal and one vertical line across the canvas.
 */
public class GridRenderer extends PointRenderer {

    public GridRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        paint.setColor(ctx.color);
        paint.setStrokeWidth(1f);
        // The lines span the whole canvas, so only y places the horizontal line and only x the
        // vertical one.
        canvas.drawLine(0, y, canvas.getWidth(), y, paint);
        canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
    }
}
