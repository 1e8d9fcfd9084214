package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.mapmodel.MapModel;

/**
 * Draws the distance rings of the map: two circles in the map's ring colour, size and twice size pixels in radius,
 * around the origin (offX, offY).
 */
public class RingRenderer {
    private final Paint paint;
    private final MapModel map;

    public RingRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    public void draw(Canvas canvas, int size, boolean shouldDraw, int offX, int offY) {
        if (!shouldDraw) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(map.ringColor);
        // Radii are size and twice size around (offX, offY): size 50 gives rings of 50 and 100 px.
        canvas.drawCircle(offX, offY, size, paint);
        canvas.drawCircle(offX, offY, size * 2f, paint);
        // Puts the shared paint back to FILL.
        paint.setStyle(Paint.Style.FILL);
    }
}
