/*
 * Draws the background color, then every overlay in the order added, and forwards each finished
 * touch to the tap listeners.
 */
package app.maprender;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;
import render.OverlayRenderer;

/**
 * Draws the map model and its overlays (shadow, marker, icon, label of each) onto a canvas, and tells its gesture
 * listeners where the map was tapped.
 */
public class MapRenderer {
    private static final int MARKER_SIZE = 12;

    public interface GestureListener {
        void onTap(float x, float y);
    }

    private final MapModel model;
    private final OverlayRenderer overlayRenderer;
    private final List<DrawContext> overlays = new ArrayList<>();
    private final List<GestureListener> listeners = new ArrayList<>();

    public MapRenderer(MapModel model) {
        this.model = model;
        overlayRenderer = new OverlayRenderer(model);
        overlayRenderer.setOrigin(MARKER_SIZE, 0, 0);
    }

    public void draw(Canvas canvas) {
        // Fills the whole canvas first, hiding the previous frame.
        canvas.drawColor(model.backgroundColor);
        // Each overlay is finished before the next, so later overlays cover earlier ones, and its
        // marker is drawn over its shadow.
        for (DrawContext overlay : overlays) {
            overlayRenderer.drawShadow(canvas, overlay);
            overlayRenderer.drawMarker(canvas, overlay);
            overlayRenderer.drawIcon(canvas, overlay);
            overlayRenderer.drawLabel(canvas, overlay);
        }
    }

    public void addGestureListener(GestureListener listener) {
        listeners.add(listener);
    }

    public void onTouchEvent(MotionEvent event) {
        // Any ACTION_UP counts, including the end of a drag; the coordinates are view pixels.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (GestureListener listener : listeners) {
                listener.onTap(event.getX(), event.getY());
            }
        }
    }

    public void addOverlay(DrawContext drawContext) {
        overlays.add(drawContext);
    }
}
