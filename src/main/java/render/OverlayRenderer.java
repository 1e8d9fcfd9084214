/*
 * Holds ten drawing helpers built over one map model and one shared fill, anti-aliased Paint, and
 * exposes one draw method per kind of map decoration. Callers set the common size and x/y offsets
 * through setOrigin, then call the draw methods they need. Each method hands its helper the canvas
 * and the stored offsets; all but drawRing also pass a DrawContext. The order of the draw calls,
 * and so what covers what, is left to the caller.
 */
package render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;

import renderers.ArrowRenderer;
import renderers.BorderRenderer;
import renderers.EdgeRenderer;
import renderers.FillRenderer;
import renderers.GridRenderer;
import renderers.IconRenderer;
import renderers.LabelRenderer;
import renderers.MarkerRenderer;
import renderers.RingRenderer;
import renderers.ShadowRenderer;

public class OverlayRenderer {
    /**
     * Shared drawing origin; all three stay 0 until setOrigin is called.
     */
    private int size, offsetX, offsetY;
    private RingRenderer ringRenderer;
    private LabelRenderer labelRenderer;
    /**
     * Field names do not match their types; each draw method uses the field whose type fits the
     * method name, for example drawGrid calls markerRenderer, which holds the GridRenderer.
     */
    private FillRenderer gridRenderer;
    private ShadowRenderer arrowRenderer;
    private MarkerRenderer edgeRenderer;
    private ArrowRenderer fillRenderer;
    private IconRenderer shadowRenderer;
    private GridRenderer markerRenderer;
    private BorderRenderer borderRenderer;
    private EdgeRenderer iconRenderer;

    public OverlayRenderer(MapModel map) {
        // One Paint goes to every helper, so a style change made by one is seen by the rest.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        ringRenderer = new RingRenderer(paint, map);
        labelRenderer = new LabelRenderer(paint, map);
        gridRenderer = new FillRenderer(paint, map);
        arrowRenderer = new ShadowRenderer(paint, map);
        edgeRenderer = new MarkerRenderer(paint, map);
        fillRenderer = new ArrowRenderer(paint, map);
        shadowRenderer = new IconRenderer(paint, map);
        markerRenderer = new GridRenderer(paint, map);
        borderRenderer = new BorderRenderer(paint, map);
        iconRenderer = new EdgeRenderer(paint, map);
    }

    public void drawRing(Canvas canvas, boolean shouldDraw) {
        if (ringRenderer != null) {
            // shouldDraw is passed through; the ring helper gets no DrawContext.
            ringRenderer.draw(canvas, size, shouldDraw, offsetX, offsetY);
        }
    }

    public void drawLabel(Canvas canvas, DrawContext ctx) {
        if (labelRenderer != null) {
            labelRenderer.draw(canvas, ctx, size, offsetX, offsetY);
        }
    }

    public void drawGrid(Canvas canvas, DrawContext ctx) {
        if (markerRenderer != null) {
            // The grid, shadow, marker and icon helpers get the offsets but not size.
            markerRenderer.draw(canvas, ctx, offsetX, offsetY);
        }
    }

    public void drawArrow(Canvas canvas, DrawContext ctx) {
        if (fillRenderer != null) {
            fillRenderer.draw(canvas, ctx, size, offsetX, offsetY);
        }
    }

    public void drawEdge(Canvas canvas, DrawContext ctx) {
        if (iconRenderer != null) {
            iconRenderer.draw(canvas, ctx, size, offsetX, offsetY);
        }
    }

    public void drawFill(Canvas canvas, DrawContext ctx) {
        if (gridRenderer != null) {
            gridRenderer.draw(canvas, ctx, size, offsetX, offsetY);
        }
    }

    public void drawShadow(Canvas canvas, DrawContext ctx) {
        if (arrowRenderer != null) {
            arrowRenderer.draw(canvas, ctx, offsetX, offsetY);
        }
    }

    public void drawMarker(Canvas canvas, DrawContext ctx) {
        if (edgeRenderer != null) {
            edgeRenderer.draw(canvas, ctx, offsetX, offsetY);
        }
    }

    public void drawBorder(Canvas canvas, DrawContext ctx) {
        if (borderRenderer != null) {
            borderRenderer.draw(canvas, ctx, size, offsetX, offsetY);
        }
    }

    public void drawIcon(Canvas canvas, DrawContext ctx) {
        if (shadowRenderer != null) {
            shadowRenderer.draw(canvas, ctx, offsetX, offsetY);
        }
    }

    /**
     * Must run before drawing for size and offsets to take effect; the values persist across draws
     * until set again.
     */
    public void setOrigin(int size, int xOffset, int yOffset) {
        this.size = size;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
    }
}
