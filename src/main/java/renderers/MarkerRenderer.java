package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Color;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

/**
 * Draws a marker dot of the item's colour with a white rim at the item.
 */
public class MarkerRenderer extends PointRenderer {

    public MarkerRenderer(Paint paint, MapModel map) {
        super(paint, map);
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        PointF p = point(ctx, offX, offY);
        float x = p.x;
        float y = p.y;
        paint.setStyle(Paint.Style.FILL);
        // The white disc (radius 6) must come first; the coloured disc (radius 4.5) drawn over it
        // leaves a 1.5 px white rim.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 6f, paint);
        paint.setColor(ctx.color);
        canvas.drawCircle(x, y, 4.5f, paint);
    }
}
