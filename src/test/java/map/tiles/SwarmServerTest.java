/*
 * End-to-end test that starts a local ContentServer on a free port and points the api.swarm.url
 * property at it. It then builds a two-frame mosaic overlay on a real Robolectric map and checks
 * the listener's progress, the ground overlays drawn and the tile files written to the cache
 * directory. tearDown resets the server, the property and the singleton's id and key, because all
 * of them outlive a single test.
 */
package map.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwarmServerTest {

    @After
    public void tearDown() {
        ContentServer.stop();
        System.clearProperty("api.swarm.url");
        OverlayManager.getInstance().setAppId(null);
        OverlayManager.getInstance().setAppKey(null);
    }

    @Test
    public void mosaicOfTheLastFramesIsBuiltFromServerTilesCachedOnDisk() throws Exception {
        // Passing port 0 lets the server pick a free port; its return value is the port it
        // actually bound.
        System.setProperty("api.swarm.url", "http://localhost:" + ContentServer.start(0));
        final List<String> progress = new ArrayList<>();
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        // Giving the view a 256 x 256 size makes the visible region cover the 2 x 2 tiles the test
        // expects.
        mapView.layout(0, 0, 256, 256);
        final GoogleMap[] map = new GoogleMap[1];
        // A one-element array is used because the lambda cannot assign a local variable.
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        OverlayManager manager = OverlayManager.getInstance();
        manager.init(mapView, new OverlayListener() {
            @Override
            public void onOverlayFrameProcessed(int index, int total) {
                progress.add(index + "/" + total);
            }

            @Override
            public void onOverlayDateChanged(Calendar newDate) {
            }

            @Override
            public void onOverlayCreationFailed(String message) {
                progress.add(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        manager.setMap(map[0]);
        manager.setAppId("id");
        manager.setAppKey("key");
        // zoom 2, centred on a tile corner: 2 x 2 tiles are visible
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));

        OverlayLayer layer = manager.createOverlay("noSuchConfig", "lowaltradarcontours");
        layer.setMosaicMode(true);
        layer.setFrameTotal(2);
        // The loop is capped at 800 rounds of 25 ms, about 20 seconds. Sleeping lets background
        // downloads finish, and idling runs their posted results on the main looper.
        for (int i = 0; i < 800 && !progress.contains("2/2"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The overlays are counted before layer.reset(), so the count reflects the state the
        // progress loop reached.
        int mosaics = map[0].getShapes(GroundOverlay.class).size();
        layer.reset();

        // The listener reports 0/2 before any frame is done, so two frames yield three entries. A
        // failure message in the list would break the equality.
        assertEquals(Arrays.asList("0/2", "1/2", "2/2"), progress);
        assertEquals(2, mosaics);
        List<String> cached = new ArrayList<>();
        for (File file : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
            cached.add(file.getName());
        }
        for (String time : Arrays.asList("2024-05-01T11:55:00", "2024-05-01T12:00:00")) {
            for (String tile : Arrays.asList("1-1", "1-2", "2-1", "2-2")) {
                // The assertion expects 2 frame times × 4 tiles = 8 files. The directory listing
                // is used as the failure message so it shows what was actually written.
                assertTrue(cached.toString(), cached.contains("iMap2-" + tile + "-lowaltradarcontours-null-" + time + ".png"));
            }
        }
    }
}
