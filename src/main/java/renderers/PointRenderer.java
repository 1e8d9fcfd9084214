package renderers;

import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Pair;

import app.mapdraw.DrawContext;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

/**
 * The renderers that draw at an item's map point: the shared paint and map, and the item's canvas point.
 */
abstract class PointRenderer {
    /**
     * Shared with the other renderers; each draw sets the style and colour it needs.
     */
    protected final Paint paint;
    private final MapModel map;
    private final PointConverter converter = new PointConverter();

    PointRenderer(Paint paint, MapModel map) {
        this.paint = paint;
        this.map = map;
    }

    /** The item's point on the canvas, moved by the offsets. */
    protected PointF point(DrawContext ctx, int offX, int offY) {
        // The map gives the pixel point; the offsets are then added, so (100, 50) with offsets
        // (10, -5) becomes (110, 45).
        Pair<Integer, Integer> p = converter.convert(map, ctx.latitudeE6, ctx.longitudeE6);
        return new PointF(p.first + offX, p.second + offY);
    }
}
