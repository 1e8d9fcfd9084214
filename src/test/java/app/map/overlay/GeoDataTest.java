package app.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItemsCollection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Geo data from the stand-in server's files: parsed, drawn, hit by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The projection taken from the pool has no bounds until the test calls updateBounds.
     */
    private final MercatorProjection image = MercatorProjection.instancePool.acquire();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GeoOverlayItemsCollection load(StormCellType type, String file) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The request path maps onto files under stubs/server/content. Any file that
                    // can't be read is answered with a 404.
                    File f = new File("stubs/server/content" + request.getRequestUrl().encodedPath());
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(f.toPath())));
                } catch (java.io.IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        GeoDataCollection data = DataProviderType.GEODATA.getOverlayProvider().loadGeoData(type,
                Collections.singletonMap("url", server.url("/maps/geodata/" + file).toString()));
        return data.toOverlayItems();
    }

    private List<GeoOverlayItem> tap(GeoOverlayItemsCollection items, double lat, double lng) {
        // The tap region is a box 0.3 degrees each way around the point, 0.6 degrees across. For
        // example, a tap at 35, -97.5 covers 34.7..35.3 and -97.8..-97.2.
        LatLngBounds region = new LatLngBounds(new LatLng(lat - 0.3, lng - 0.3), new LatLng(lat + 0.3, lng + 0.3));
        return items.findItemsAt(new LatLng(lat, lng), region, image, 4, context);
    }

    private int pixelAt(Bitmap bitmap, double lat, double lng) {
        PointF point = new PointF();
        image.setLatLngAt(new LatLng(lat, lng), point);
        // The projected point is truncated to whole pixels.
        return bitmap.getPixel((int) point.x, (int) point.y);
    }

    @Test
    public void geoDataParsesDrawsAndFindsTheItemUnderATap() throws Exception {
        // 800 pixels span latitudes 25..50 and longitudes -110..-70. The bitmap below has the same
        // size, so projected points land inside it.
        image.updateBounds(800, new LatLngBounds(new LatLng(25, -110), new LatLng(50, -70)));
        GeoOverlayItemsCollection fronts = load(StormCellType.WEATHER_FRONT, "fronts.json");
        GeoOverlayItemsCollection cells = load(StormCellType.EWSD_STORM_CELL, "stormcells.json");
        assertEquals(4, fronts.getItems().size());
        assertEquals("C1", cells.getItems().get(0).getGeoObject().asStormCell().getId());
        assertEquals(4, cells.getItems().get(0).getGeoObject().asStormCell().getIcon());

        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The cancel check always answers no, so every item is drawn fully.
        Cancelable never = () -> false;
        for (GeoOverlayItem item : fronts.getItems()) {
            item.draw(4, image, never, canvas, 1.0, null, context);
        }
        for (GeoOverlayItem item : cells.getItems()) {
            item.draw(4, image, never, canvas, 1.0, null, context);
        }
        // Forcing the alpha byte to opaque means only the colour channels are compared, so partial
        // coverage at the line's edge still matches.
        assertEquals("cold front line is blue", Color.BLUE, pixelAt(bitmap, 38, -97) | 0xFF000000);
        // A storm cell is drawn here; any coverage is enough.
        assertTrue(Color.alpha(pixelAt(bitmap, 35, -97.5)) > 0);
        // 0 is fully transparent. The bitmap starts empty and nothing is drawn this far from the
        // items.
        assertEquals(0, pixelAt(bitmap, 30, -75));

        assertEquals("C1", tap(cells, 35, -97.5).get(0).getGeoObject().asStormCell().getId());
        assertEquals("COLD", tap(fronts, 38, -97).get(0).getGeoObject().asWeatherFront().getType().name());
        assertEquals(1032, tap(fronts, 45, -100).get(0).getGeoObject().asPressureCenter().getPressure());
        // A tap away from every item gives an empty list, not null.
        assertTrue(tap(fronts, 30, -75).isEmpty());
        assertTrue(tap(cells, 30, -75).isEmpty());
    }
}
