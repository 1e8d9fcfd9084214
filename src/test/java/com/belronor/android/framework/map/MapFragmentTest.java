package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydania.news.fragment.MapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.MapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.config.AppConfigManager;
import app.map.MapController;
import app.map.MapTestConfig;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private static void click(ListView list, int type, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MapController.MapOption option = (MapController.MapOption) list.getAdapter().getItem(i);
            if (option.getType() == type && option.getTitle().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    @Test
    public void layersDialogChoicesAreSavedForTheNextScreen() throws Exception {
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapFragment fragment = MapFragment.newInstance(2);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.loadRadarMap(appConfig.weather.getRadarBlock().radar.fromPersistence(), appConfig.getSelectedLocation(), false);

        // The configured key enables no map; behind that check the map is started from the master settings.
        WSIMapView mapView = (WSIMapView) ((ViewGroup) activity.findViewById(ViewIds.map_container)).getChildAt(0);
        mapView.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();
        assertEquals("Radar", mapView.getWSIMap().getFocusedItem().getName());
        assertTrue(((WSIMap) mapView.getWSIMap()).getMap().isMyLocationEnabled());

        activity.findViewById(ViewIds.layers_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(android.R.id.list);
        click(list, 1, "Satellite");
        click(list, 2, "Traffic Incidents");
        click(list, 3, "Hybrid");
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("Satellite", mapView.getWSIMap().getFocusedItem().getName());

        // A screen opened afterwards reads the saved choices over the config's defaults.
        AppConfigManager.getInstance().initializeLocally();
        MapConfig reopened = AppConfigManager.getInstance().getAppConfig().weather.getRadarBlock().radar.fromPersistence();
        assertEquals("Satellite", reopened.defaultLayer);
        assertEquals(Arrays.asList("Storm Cells", "Traffic Incidents"), reopened.defaultOverlays);
        assertEquals("Hybrid", reopened.mapType);
    }

    @Test
    public void weatherPageRadarBlockShowsALockedMap() throws Exception {
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(app.res.LayoutRes.weather_radar);
        ShadowLooper.idleMainLooper();
        MapFragment block = (MapFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.radar_map_fragment);
        block.loadRadarMap(appConfig.weather.getRadarBlock().radar.fromPersistence(), appConfig.getSelectedLocation(), true);

        WSIMapView mapView = (WSIMapView) ((ViewGroup) block.getView()).getChildAt(0);
        mapView.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();
        assertEquals("Radar", mapView.getWSIMap().getFocusedItem().getName());
        assertEquals(false, mapView.isEnabled());
        assertEquals(android.view.View.GONE, activity.findViewById(ViewIds.layers_button).getVisibility());
    }
}
