/*
 * Exercises MapFragment on Robolectric activities: the fragment is given the radar MapConfig, and
 * its WSIMapView is started with the configuration SdkMapConfig picks for no key. Choices made in
 * the layers dialog are checked twice, once on the live map and once in the configuration that
 * AppConfigManager reloads. One test walks from app launch to the radar screen and polls a running
 * ContentServer until a tapped front shows a callout. Another shows that the weather page's radar
 * block is locked.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.StartExample;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.MapConfig;

import org.junit.After;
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
import app.util.Prefs;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, including those that never started the server, so the port is
        // free for the next test that starts it.
        ContentServer.stop();
    }

    /**
     * Finds the first adapter entry whose type and title both match and clicks it through the
     * ListView, so the dialog's item click handling runs as it would for a tap.
     */
    private static void click(ListView list, int type, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MapController.MapOption option = (MapController.MapOption) list.getAdapter().getItem(i);
            if (option.getType() == type && option.getTitle().equals(title)) {
                // getView builds a fresh row for position i, and the position also serves as the
                // row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails the test when no entry matches, instead of silently clicking nothing.
        throw new AssertionError("no option " + title);
    }

    @Test
    public void layersDialogChoicesAreSavedForTheNextScreen() throws Exception {
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        // Coarse location is granted before the fragment starts; the my-location assertion below
        // depends on it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapFragment fragment = MapFragment.newInstance(2);
        // commitNow attaches the fragment synchronously, so its view and map container exist
        // before loadRadarMap runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Passes the radar MapConfig as restored from persistence, plus the selected location;
        // false leaves the map interactive, unlike the locked block in the last test.
        fragment.loadRadarMap(appConfig.weather.getRadarBlock().radar.fromPersistence(), appConfig.getSelectedLocation(), false);

        // The configured key enables no map; behind that check the map is started from the master settings.
        WSIMapView mapView = (WSIMapView) ((ViewGroup) activity.findViewById(ViewIds.map_container)).getChildAt(0);
        mapView.start(SdkMapConfig.fromKey(null));
        // Idling the main looper lets queued map setup finish before the focused layer is read.
        ShadowLooper.idleMainLooper();
        // Radar is the focused layer before any choice is made.
        assertEquals("Radar", mapView.getWSIMap().getFocusedItem().getName());
        assertTrue(((WSIMap) mapView.getWSIMap()).getMap().isMyLocationEnabled());

        // The layers button opens the options dialog, which Robolectric records as the latest
        // dialog.
        activity.findViewById(ViewIds.layers_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(android.R.id.list);
        // As the assertions show, type 1 entries are base layers, type 2 overlays and type 3 map
        // types: Satellite becomes the focused layer, Traffic Incidents joins the overlays and
        // Hybrid becomes the map type.
        click(list, 1, "Satellite");
        click(list, 2, "Traffic Incidents");
        click(list, 3, "Hybrid");
        // The focused layer is read only after the dialog is dismissed and the looper has run its
        // queued work.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("Satellite", mapView.getWSIMap().getFocusedItem().getName());

        // A screen opened afterwards reads the saved choices over the config's defaults.
        AppConfigManager.getInstance().initializeLocally();
        MapConfig reopened = AppConfigManager.getInstance().getAppConfig().weather.getRadarBlock().radar.fromPersistence();
        assertEquals("Satellite", reopened.defaultLayer);
        // Storm Cells stays from the defaults and Traffic Incidents is appended after it, so the
        // saved overlay list keeps the existing entries in order.
        assertEquals(Arrays.asList("Storm Cells", "Traffic Incidents"), reopened.defaultOverlays);
        assertEquals("Hybrid", reopened.mapType);
    }

    /** The app's radar screen, behind the key check: the user picks Satellite and Fronts in the map's options. */
    @Test
    public void satelliteAndFrontsChosenInTheOptionsReachTheMap() throws Exception {
        ContentServer.start(ContentServer.DEFAULT_PORT); // the fronts URL of maplayers_config.xml
        Prefs.setPref("new_user", false);
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        // launch, nextScreen and startScreen step from the app's start to its main activity; the
        // RADAR menu item then starts the radar activity, which is taken from the shadow's record
        // of started activities and brought up the same way.
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
        StartExample.menuItem(main, "RADAR").performClick();
        Activity radar = StartExample.startScreen(shadowOf(main).getNextStartedActivity());
        WSIMapView mapView = (WSIMapView) ((ViewGroup) radar.findViewById(ViewIds.map_container)).getChildAt(0);
        mapView.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();

        radar.findViewById(ViewIds.layers_button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // On this screen Satellite is chosen as a type 3 map type and Fronts as a type 2 overlay;
        // the Google map's type confirms the first.
        click(list, 3, "Satellite");
        click(list, 2, "Fronts");
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapView.getGoogleMap().getMapType());

        // The served cold front is drawn: a tap on it opens its callout.
        mapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38, -97), 6));
        // Stays null until a view with the front's callout text appears inside the map view.
        View callout = null;
        // Polls for up to 15 seconds because the front data arrives from the server
        // asynchronously; each pass sleeps, runs queued main-thread work, taps the front's point
        // again and then looks for the callout.
        for (long end = System.currentTimeMillis() + 15000; callout == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ((WSIMap) mapView.getWSIMap()).onMapClick(new LatLng(38, -97));
            callout = StartExample.find(mapView, "Weather front");
        }
        // A null callout after the deadline means no tap on the front ever opened its callout.
        assertNotNull(callout);
    }

    @Test
    public void weatherPageRadarBlockShowsALockedMap() throws Exception {
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The weather_radar layout declares the map fragment itself, so it is found by id after
        // the looper has run, not added by a transaction.
        activity.setContentView(app.res.LayoutRes.weather_radar);
        ShadowLooper.idleMainLooper();
        MapFragment block = (MapFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.radar_map_fragment);
        // true locks the map, as the assertions show: the map view is disabled and the layers
        // button is gone.
        block.loadRadarMap(appConfig.weather.getRadarBlock().radar.fromPersistence(), appConfig.getSelectedLocation(), true);

        // Here the map view is the first child of the fragment's own view, not of a map container.
        WSIMapView mapView = (WSIMapView) ((ViewGroup) block.getView()).getChildAt(0);
        mapView.start(SdkMapConfig.fromKey(null));
        ShadowLooper.idleMainLooper();
        assertEquals("Radar", mapView.getWSIMap().getFocusedItem().getName());
        assertEquals(false, mapView.isEnabled());
        assertEquals(android.view.View.GONE, activity.findViewById(ViewIds.layers_button).getVisibility());
    }
}
