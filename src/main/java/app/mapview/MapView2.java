/*
 * Facade that shares one MapModel among its helpers and forwards work to them. The constructor
 * creates the model first and hands that same instance to the MapRenderer and the AttributeLoader,
 * so drawing, attribute loading and conversion all see the same state. Drawing, touch events,
 * gesture listeners and overlays go to the renderer. Attribute loading goes to the loader, and
 * lat/lon-to-pixel conversion goes to the PointConverter along with the model.
 */
package app.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import app.mapdraw.DrawContext;
import app.maprender.AttributeLoader;
import app.maprender.MapRenderer;
import app.maprender.PointConverter;
import app.mapmodel.MapModel;

public class MapView2 {
    private MapModel model;
    private MapRenderer renderer;
    private PointConverter converter;
    private AttributeLoader attributeLoader;

    public MapView2() {
        model = new MapModel();
        renderer = new MapRenderer(model);
        converter = new PointConverter();
        attributeLoader = new AttributeLoader(model);
    }

    public void draw(Canvas canvas) {
        renderer.draw(canvas);
    }

    public MapModel getModel() {
        if (model == null)
            model = new MapModel();
        return model;
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        attributeLoader.load(context, attrs);
    }


    /**
     * Passes the current model along with the integer lat and lon, so the returned pixel pair
     * reflects that model's state at call time.
     */
    public Pair<Integer, Integer> toPixels(int lat, int lon) {
        return converter.convert(model, lat, lon);
    }

    public void addTouchListener(MapRenderer.GestureListener listener) {
        renderer.addGestureListener(listener);
    }

    public void onTouchEvent(MotionEvent event) {
        renderer.onTouchEvent(event);
    }

    public void addOverlay(DrawContext drawContext) {
        renderer.addOverlay(drawContext);
    }
}
