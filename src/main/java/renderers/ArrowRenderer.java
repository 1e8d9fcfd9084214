package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * Draws an arrow of the item's colour, size pixels long, from the item towards its heading (degrees clockwise from north).
 */
public class ArrowRenderer {
    private final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    public ArrowRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, DrawContext ctx, int size, int offX, int offY) {
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        float x = p.first + offX;
        float y = p.second + offY;
        double angle = Math.toRadians(ctx.heading);
        float tipX = x + (float) (Math.sin(angle) * size);
        float tipY = y - (float) (Math.cos(angle) * size);
        paint.setColor(ctx.color);
        paint.setStrokeWidth(2f);
        canvas.drawLine(x, y, tipX, tipY, paint);
        Path head = new Path();
        head.moveTo(tipX, tipY);
        head.lineTo(x + (float) (Math.sin(angle - 0.3) * size * 0.7), y - (float) (Math.cos(angle - 0.3) * size * 0.7));
        head.lineTo(x + (float) (Math.sin(angle + 0.3) * size * 0.7), y - (float) (Math.cos(angle + 0.3) * size * 0.7));
        head.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(head, paint);
    }
}
