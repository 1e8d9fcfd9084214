package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Draws the soft shadow under a marker: a translucent black ellipse just below the item.
 */
public class ShadowRenderer extends PointRenderer {

    public ShadowRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        paint.setStyle(Paint.Style.FILL);
        // Black with alpha 0x40, about a quarter opaque; this also leaves that alpha on the shared
        // paint.
        paint.setColor(0x40000000);
        // The oval is 12 px wide and 4 px high, lying 1 to 5 px below the point.
        canvas.drawOval(new RectF(x - 6f, y + 1f, x + 6f, y + 5f), paint);
    }
}
