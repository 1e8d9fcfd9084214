package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Fills a circle of the item's colour, size pixels across, at the item.
 */
public class FillRenderer extends PointRenderer {

    public FillRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        // The paint is shared, so style and colour are set on every call.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ctx.color);
        // Radius is half of size, so size 20 draws a circle 20 px across.
        canvas.drawCircle(x, y, size / 2f, paint);
    }
}
