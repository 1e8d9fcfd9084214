/*
 * Runs a real WSIMapView under Robolectric's native graphics, with its data served by
 * ContentServer on the fixed port the map configs name. setUp starts the server, retrying while
 * another run holds the port, and installs a proxy delegate that records each raster frame index.
 * It then takes the view through its lifecycle and lays it out at 512 by 512 pixels. The tests use
 * waitFor, which idles the main looper between checks, to poll for a storm cell callout and for
 * frame changes. They also check that followed radar stations take focus as the camera moves.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.mapapi.GeoOverlayListener;
import app.radar.RadarLayerInfo;
import app.radar.RadarStation;
import app.radar.SmartRadarManager;
import app.res.ViewIds;
import app.weather.overlay.LoopingLimits;
import server.ContentServer;

/** The WSI map view behind the key check, with its data from the stand-in server (the URLs of the map configs). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WSIMapViewTest {

    /**
     * A copy-on-write list lets waitFor read the frames while the delegate keeps adding to it.
     */
    private final List<Integer> frames = new CopyOnWriteArrayList<>();
    private WSIMapView view;

    @Before
    public void setUp() throws Exception {
        // Retries every 200 ms for up to 60 seconds while the port is taken, and fails the test
        // once that deadline passes.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                ContentServer.start(ContentServer.DEFAULT_PORT); // the URLs of maplayers_config.xml
                break;
            } catch (java.net.BindException e) { // another test run holds the port for now
                assertTrue("port " + ContentServer.DEFAULT_PORT + " stays taken", System.currentTimeMillis() < end);
            }
        }
        view = new WSIMapView(RuntimeEnvironment.getApplication(), null);
        // A dynamic proxy implements only the frame-change callback the test needs; every other
        // method returns false if it returns boolean and null otherwise.
        view.setDelegate((GeoOverlayListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GeoOverlayListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActiveRasterLayerTilesFrameChanged")) {
                        frames.add((Integer) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // With no key and licence the map is not ready, as the assertion checks; start with the
        // no-key configuration then brings it up.
        view.setKeyAndLicense(null, null);
        view.onCreate(null);
        assertFalse("no key enables the map", view.isMapReady());
        view.start(SdkMapConfig.fromKey(null)); // behind the check
        // onStart and onResume follow onCreate in lifecycle order; tearDown undoes them in
        // reverse.
        view.onStart();
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 512 by 512 measure and layout give the view a non-zero area for camera moves
        // and screen taps.
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 512, 512);
    }

    @After
    public void tearDown() {
        // The server is stopped first, then the view is taken back down through pause, stop and
        // destroy.
        ContentServer.stop();
        view.onPause();
        view.onStop();
        view.onDestroy();
    }

    /**
     * Checks the condition, and fails with the given message once 15 seconds have passed;
     * otherwise it advances the main looper by 50 ms of simulated time, so delayed posts can run,
     * and sleeps 5 ms before checking again.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void geoDataAnswerATapAndTheRadarLoopsItsFramesInOrder() throws Exception {
        view.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35, -97.5), 6));
        // Selects the marker entry named Storm Cells; get fails the test if there is none.
        view.getWSIMap().getMarkers().stream().filter(m -> m.getName().equals("Storm Cells")).findFirst().get().select();
        // The tap is repeated inside the wait because the storm cell data arrives asynchronously;
        // the callout counts as shown once it is the view's last child.
        waitFor("storm cell callout", () -> {
            ((WSIMap) view.getWSIMap()).onMapClick(new LatLng(35, -97.5));
            return view.getChildAt(view.getChildCount() - 1) instanceof GeoCalloutView;
        });
        View callout = view.getChildAt(view.getChildCount() - 1);
        assertTrue(((TextView) callout.findViewById(ViewIds.calloutTitle)).getText().toString().startsWith("Ewsd storm cell"));

        // The static LoopingLimits cut both frame delays to 20, so seven frames pass well within
        // the wait.
        LoopingLimits.frameDelay = 20;
        LoopingLimits.lastFrameDelay = 20;
        frames.clear();
        view.getWSIMap().setMapState(LayerAnimation.LOOPING);
        waitFor("frames shown: " + frames, () -> frames.size() >= 7);
        // With three frames the index runs 0, 1, 2, 0 and so on: each is the previous plus one
        // modulo 3, e.g. after 2 comes (2+1)%3 = 0, starting from whichever frame was recorded
        // first.
        for (int i = 1; i < frames.size(); i++) {
            assertEquals("frames shown: " + frames, (frames.get(i - 1) + 1) % 3, (int) frames.get(i));
        }
        // The current frame is drawn on the Google map as a ground overlay.
        assertFalse("frame image on the map", view.getGoogleMap().getShapes(GroundOverlay.class).isEmpty());
    }

    /**
     * Builds an online station named by its id, with a 230 km range, and stores it under that id.
     */
    private static void radar(Map<String, RadarStation> stations, String id, double lat, double lng) {
        RadarStation station = new RadarStation();
        station.id = id;
        station.name = id;
        station.position = new LatLng(lat, lng);
        station.status = "online";
        station.rangeKm = 230;
        stations.put(id, station);
    }

    @Test
    public void smartRadarManagerShowsTheFollowedRadarCoveringTheView() throws Exception {
        // Only KTLX and KOKX are followed; KFWS below is known to the manager but not followed.
        view.setRadarIds(new HashSet<>(Arrays.asList("KTLX", "KOKX")));
        Map<String, RadarStation> stations = new HashMap<>();
        Map<String, RadarLayerInfo> info = new HashMap<>();
        radar(stations, "KTLX", 35.33, -97.28);
        radar(stations, "KOKX", 40.87, -72.86);
        radar(stations, "KFWS", 35.5, -97.5); // nearest to the view, but not followed
        for (String id : stations.keySet()) {
            RadarLayerInfo layerInfo = new RadarLayerInfo();
            layerInfo.name = id + " radar";
            layerInfo.alpha = 0.7f;
            layerInfo.offWord = -1; // the arm of the layer, not tinted
            info.put(id, layerInfo);
        }
        // Station status and layer info are handed over before SmartRadarManager starts, so it has
        // stations to choose from.
        view.getRadarStatusManager().update(stations, info);
        view.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.5, -97.5), 8));

        new SmartRadarManager(view).start();
        // Two markers, one for each followed station.
        assertEquals(2, view.getGoogleMap().getShapes(Marker.class).size());
        // With the camera at 35.5,-97.5 the followed station covering the view is KTLX, whose id
        // is carried as the focused item's snippet.
        assertEquals("KTLX", view.getWSIMap().getFocusedItem().getSnippet());
        assertEquals(new LatLng(35.33, -97.28), view.getWSIMap().getFocusedItem().getLocation().getLocation());

        view.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.8, -73), 8));
        // Moving the camera near KOKX switches the focus without restarting the manager.
        assertEquals("KOKX", view.getWSIMap().getFocusedItem().getSnippet());
    }
}
