package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Draws the soft shadow under a marker: a translucent black ellipse just below the item.
 */
public class ShadowRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public ShadowRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x40000000);
        canvas.drawOval(new RectF(x - 6f, y + 1f, x + 6f, y + 5f), paint);
    }
}
