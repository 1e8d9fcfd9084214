package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Draws the item's icon centred on the item (nothing without an icon).
 */
public class IconRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public IconRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        if (ctx.icon == null) {
            return;
        }
        paint.setAlpha(255);
        canvas.drawBitmap(ctx.icon, x - ctx.icon.getWidth() / 2f, y - ctx.icon.getHeight() / 2f, paint);
    }
}
