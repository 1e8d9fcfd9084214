package app.mapview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.mapdraw.DrawContext;
import app.mapmodel.MapModel;
import render.OverlayRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapView2Test {

    @Test
    public void overlayIsDrawnAtItsPointOnTheMap() {
        MapView2 view = new MapView2();
        // Coordinates are in millionths of a degree: 41000000 is 41.0 degrees.
        view.getModel().latitudeE6 = 41000000;
        view.getModel().longitudeE6 = -75000000;
        DrawContext item = new DrawContext(40500000, -74000000); // 1 degree east, 0.5 south: (100, 50)
        item.color = Color.RED;
        view.addOverlay(item);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        // Only x is read back here; y is checked through the pixel below.
        assertEquals(100, (int) view.toPixels(40500000, -74000000).first);
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        // A pixel away from the item keeps the white background.
        assertEquals(Color.WHITE, bitmap.getPixel(20, 20));
    }

    @Test
    public void fillFillsTheItemAndEdgeOnlyOutlinesIt() {
        OverlayRenderer renderer = new OverlayRenderer(new MapModel());
        renderer.setOrigin(20, 10, 10);
        Bitmap filled = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap edged = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

        renderer.drawFill(new Canvas(filled), new DrawContext(0, 0));
        renderer.drawEdge(new Canvas(edged), new DrawContext(0, 0));

        assertEquals(Color.RED, filled.getPixel(10, 10));
        // The edge pass leaves the item's inside untouched and paints only its outline, 8 pixels
        // below the centre at (10, 18).
        assertEquals(Color.TRANSPARENT, edged.getPixel(10, 10));
        assertEquals(Color.RED, edged.getPixel(10, 18));
    }
}
