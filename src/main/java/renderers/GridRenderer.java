package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Draws the grid lines through the item: one horizontal and one vertical line across the canvas.
 */
public class GridRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public GridRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        paint.setColor(ctx.color);
        paint.setStrokeWidth(1f);
        canvas.drawLine(0, y, canvas.getWidth(), y, paint);
        canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
    }
}
