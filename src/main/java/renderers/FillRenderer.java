package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Fills a circle of the item's colour, size pixels across, at the item.
 */
public class FillRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public FillRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ctx.color);
        canvas.drawCircle(x, y, size / 2f, paint);
    }
}
