/*
 * Drives a WsiMapController through its map view under Robolectric: first with the configured key,
 * which leaves the controller not ready, then after starting the view with settings built from a
 * null key. mapView installs the test map configuration on the application context before asking
 * the controller for its view, so each test calls it before starting the view. The first test
 * reads the layer and overlay options, switches the active layer, and toggles looping and overlay
 * selection on the same markers. The second test feeds parsed storm-cell data into the map and
 * follows the callout it opens, recording listener calls through a dynamic proxy.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.map.MapController;
import app.map.MapTestConfig;
import app.map.WsiMapController;
import app.mapapi.GeoOverlayListener;
import app.mapapi.MapMarker;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WsiMapControllerTest {

    /**
     * Keeps titles in list order. With selectedOnly false every title is kept; with true only
     * titles whose option reports isSelected are kept, so the five layer options reduce to just
     * "Radar".
     */
    private static List<String> titles(List<MapController.MapOption> options, boolean selectedOnly) {
        List<String> titles = new ArrayList<>();
        for (MapController.MapOption option : options) {
            if (!selectedOnly || option.isSelected()) {
                titles.add(option.getTitle());
            }
        }
        return titles;
    }

    /**
     * The configuration has to be installed before getMapView, since the view is built then. The
     * cast assumes the controller hands back a WSIMapView and fails with ClassCastException
     * otherwise.
     */
    private static WSIMapView mapView(WsiMapController controller) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapTestConfig.install(context);
        return (WSIMapView) controller.getMapView(context);
    }

    @Test
    public void layersOverlaysAndLoopingOnAMapBehindTheKeyCheck() throws Exception {
        WsiMapController controller = new WsiMapController();
        WSIMapView view = mapView(controller);

        // The configured key enables no map: the view stays off.
        controller.onCreate(null);
        // Runs the queued main-looper tasks so the key check has finished before readiness is
        // read.
        ShadowLooper.idleMainLooper();
        assertFalse(controller.isReady());

        // Behind the check: the map settings as the master configuration gives them (no key makes this one).
        view.start(SdkMapConfig.fromKey(null));
        // Idling again lets the started map post its setup before isReady and getGoogleMap are
        // asserted.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isReady());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, view.getGoogleMap().getMapType()); // map_skin.xml's default

        List<MapController.MapOption> layers = controller.getRadarLayerOptions("Radar");
        assertEquals(Arrays.asList("None", "Radar", "Satellite", "Local Radar", "Radar + Satellite"), titles(layers, false));
        assertEquals(Arrays.asList("Radar"), titles(layers, true));
        List<String> markers = new ArrayList<>();
        // Names are collected in getMarkers order, so an index in this list is also an index into
        // getMarkers for the storm-cell lookup further down.
        for (MapMarker marker : view.getWSIMap().getMarkers()) {
            markers.add(marker.getName());
        }
        // Traffic incidents are not offered: the configuration enables no traffic.
        assertEquals(new HashSet<>(Arrays.asList("Storm Cells", "Fronts")), new HashSet<>(markers)); // in no set order
        assertEquals(Arrays.asList("Storm Cells"),
                titles(controller.getOverlayOptions(Arrays.asList("Storm Cells"), 2), true));

        // A one-element array lets the anonymous listener hand back a value, because a captured
        // local must be effectively final.
        final String[] changed = new String[1];
        controller.setActiveLayer("Satellite", new MapController.LayerChangeListener() {
            @Override
            public void onLayerChanged(String layer, Drawable legend, boolean playable) {
                changed[0] = layer + (playable ? " loops" : " static");
            }
        });
        // Checking straight after setActiveLayer shows the listener runs within the call. The
        // playable flag true produces the " loops" suffix.
        assertEquals("Satellite loops", changed[0]);
        assertEquals("Satellite", view.getWSIMap().getFocusedItem().getName());
        assertEquals("satellite", controller.getLayerValueOf("Satellite", 2));

        // Play and stop only flip isPlayingLayerData here; each state is checked right after its
        // call.
        controller.playLayerData();
        assertTrue(controller.isPlayingLayerData());
        controller.stopLayerData();
        assertFalse(controller.isPlayingLayerData());

        // The marker is fetched once and then re-checked after each setOverlays call, so selection
        // must change this same object rather than replace it.
        OverlayItem storms = (OverlayItem) view.getWSIMap().getMarkers().get(markers.indexOf("Storm Cells"));
        // Naming the overlay selects it, and an empty list deselects it again.
        controller.setOverlays(Arrays.asList("Storm Cells"));
        assertTrue(storms.isSelected());
        controller.setOverlays(new ArrayList<String>());
        assertFalse(storms.isSelected());
    }

    @Test
    public void tappedGeoItemsShowACalloutUntilItIsClosed() throws Exception {
        WsiMapController controller = new WsiMapController();
        WSIMapView view = mapView(controller);
        view.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();
        final List<String> events = new ArrayList<>();
        // The proxy implements GeoOverlayListener without writing each method. Only methods whose
        // name contains "Callout" are recorded, and the second argument is appended when exactly
        // two arguments arrive. Methods returning boolean answer false, and all others null.
        view.setDelegate((GeoOverlayListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GeoOverlayListener.class}, (proxy, method, args) -> {
                    if (method.getName().contains("Callout")) { // records the callout calls (with the kind shown)
                        events.add(method.getName() + (args != null && args.length == 2 ? " " + args[1] : ""));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));

        // The storm-cell JSON is read from a path relative to the working directory the tests run
        // in.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/content/maps/geodata/stormcells.json")),
                StandardCharsets.UTF_8);
        // The JSON is parsed as EWSD storm cells, converted to overlay items, and then handed to
        // the map together with a center point.
        List<GeoOverlayItem> items = GeoDataCollection.parse(StormCellType.EWSD_STORM_CELL, json).toOverlayItems().getItems();
        ((WSIMap) view.getWSIMap()).updateItems(items, new com.google.android.gms.maps.model.LatLng(35.0, -97.5));

        // The callout is taken as the view's last child, the one most recently added.
        GeoCalloutView callout = (GeoCalloutView) view.getChildAt(view.getChildCount() - 1);
        assertEquals("Ewsd storm cell (2)", ((TextView) callout.findViewById(ViewIds.calloutTitle)).getText().toString());
        assertEquals(Arrays.asList("onShowGeoCalloutView EWSD_STORM_CELL"), events);

        // Clicking close must both detach the callout and notify the listener.
        // onDismissGeoCalloutView gets no suffix because it does not arrive with two arguments.
        callout.findViewById(ViewIds.closeButton).performClick();
        assertNull(callout.getParent());
        assertEquals(Arrays.asList("onShowGeoCalloutView EWSD_STORM_CELL", "onDismissGeoCalloutView"), events);
    }
}
