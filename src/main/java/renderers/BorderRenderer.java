package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Outlines a square of the item's colour, size pixels across, around the item (2 px border).
 */
public class BorderRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public BorderRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        float half = size / 2f - 1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(ctx.color);
        canvas.drawRect(x - half, y - half, x + half, y + half, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
