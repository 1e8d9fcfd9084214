package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.map.MapController;
import app.map.MapTestConfig;
import app.map.WsiMapController;
import app.mapapi.MapMarker;

@RunWith(RobolectricTestRunner.class)
public class WsiMapControllerTest {

    private static List<String> titles(List<MapController.MapOption> options, boolean selectedOnly) {
        List<String> titles = new ArrayList<>();
        for (MapController.MapOption option : options) {
            if (!selectedOnly || option.isSelected()) {
                titles.add(option.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void layersOverlaysAndLoopingOnAMapBehindTheKeyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapTestConfig.install(context);
        WsiMapController controller = new WsiMapController();
        WSIMapView view = (WSIMapView) controller.getMapView(context);

        // The configured key enables no map: the view stays off.
        controller.onCreate(null);
        ShadowLooper.idleMainLooper();
        assertFalse(controller.isReady());

        // Behind the check: the map settings as the master configuration gives them (no key makes this one).
        view.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isReady());

        List<MapController.MapOption> layers = controller.getRadarLayerOptions("Radar");
        assertEquals(Arrays.asList("None", "Radar", "Satellite", "Local Radar", "Radar + Satellite"), titles(layers, false));
        assertEquals(Arrays.asList("Radar"), titles(layers, true));
        List<String> markers = new ArrayList<>();
        for (MapMarker marker : view.getWSIMap().getMarkers()) {
            markers.add(marker.getName());
        }
        // Traffic incidents are not offered: the configuration enables no traffic.
        assertEquals(Arrays.asList("Storm Cells"), markers);
        assertEquals(Arrays.asList("Storm Cells"),
                titles(controller.getOverlayOptions(Arrays.asList("Storm Cells"), 2), true));

        final String[] changed = new String[1];
        controller.setActiveLayer("Satellite", new MapController.LayerChangeListener() {
            @Override
            public void onLayerChanged(String layer, Drawable legend, boolean playable) {
                changed[0] = layer + (playable ? " loops" : " static");
            }
        });
        assertEquals("Satellite loops", changed[0]);
        assertEquals("Satellite", view.getWSIMap().getFocusedItem().getName());
        assertEquals("satellite", controller.getLayerValueOf("Satellite", 2));

        controller.playLayerData();
        assertTrue(controller.isPlayingLayerData());
        controller.stopLayerData();
        assertFalse(controller.isPlayingLayerData());

        OverlayItem storms = (OverlayItem) view.getWSIMap().getMarkers().get(0);
        controller.setOverlays(Arrays.asList("Storm Cells"));
        assertTrue(storms.isSelected());
        controller.setOverlays(new ArrayList<String>());
        assertFalse(storms.isSelected());
    }
}
