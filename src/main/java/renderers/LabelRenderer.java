package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Writes the item's label, size pixels high, centred below the item.
 */
public class LabelRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public LabelRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        if (ctx.label == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ctx.color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(ctx.label, x, y + size * 2f, paint);
    }
}
