package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.belronor.android.framework.map.WSIMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.TrafficMapActivity;

import app.config.AppConfigManager;
import app.map.MapTestConfig;
import app.res.ViewIds;
import app.util.Prefs;
import navigation.Navigator;
import server.ContentServer;

/** The radar, traffic and rain-radar screens as the drawer menu and the routes open them. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @After
    public void tearDown() {
        ContentServer.stop();
        // The rain-radar test points its screen at a local page through this system property. Left
        // set, it would reach every later test in the same JVM.
        System.clearProperty("rain.radar.url");
    }

    /** The app started to its main screen, with a weather radar block, the WSI provider's key (one the key check
     *  refuses) and the traffic map. */
    private static Activity mainScreen() throws Exception {
        // A returning user, so the launcher opens the main screen rather than onboarding.
        Prefs.setPref("new_user", false);
        MapTestConfig.install(RuntimeEnvironment.getApplication());
        // The launcher opens the main screen as its next screen.
        Intent main = StartExample.nextScreen(StartExample.launch());
        return StartExample.startScreen(main);
    }

    /** Taps the drawer item showing the title; returns the screen it started. */
    private static Intent tapMenu(Activity main, String title) {
        StartExample.menuItem(main, title).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Navigates with no section and returns what the main screen started.
     */
    private static Intent route(Activity main, String route) {
        Navigator.INSTANCE.navigate(main, route, null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen of the intent; its map view has been through the key check. */
    private static Activity startMap(Intent intent) throws Exception {
        Activity screen = StartExample.startScreen(intent);
        // Runs what the screen posted to the main looper, so the checks see the map view after the
        // key check rather than before it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void menuAndRoutesOpenRadarAndTrafficMapsThatStayOffWithTheConfiguredKey() throws Exception {
        Activity main = mainScreen();

        Intent radar = tapMenu(main, "RADAR");
        assertEquals(RadarMapActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals(RadarMapActivity.class.getName(), route(main, "/radar").getComponent().getClassName());
        Intent traffic = tapMenu(main, "TRAFFIC");
        assertEquals(TrafficMapActivity.class.getName(), traffic.getComponent().getClassName());
        assertEquals(TrafficMapActivity.class.getName(), route(main, "/traffic").getComponent().getClassName());

        // The key enables no map: each screen keeps its map view, empty, and waits for it with the buttons hidden.
        for (Intent intent : new Intent[] {radar, traffic}) {
            Activity screen = startMap(intent);
            assertFalse(screen.isFinishing());
            // The map view is the first child of the container.
            WSIMapView mapView = (WSIMapView) ((ViewGroup) screen.findViewById(ViewIds.map_container)).getChildAt(0);
            assertFalse(mapView.isMapReady());
            assertEquals(View.GONE, screen.findViewById(ViewIds.layers_button).getVisibility());
            assertEquals(View.GONE, screen.findViewById(ViewIds.location_button).getVisibility());
        }
    }

    @Test
    public void withoutAnSdkKeyTheMenuOpensTheRainRadarPageForTheLocation() throws Exception {
        Activity main = mainScreen();
        // Without the key, the radar menu item opens the rain-radar web page instead of the map
        // screen.
        AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi").key = null;
        // Port 0. The port the server returns goes into the page URL the screen must load.
        String radarPage = "http://localhost:" + ContentServer.start(0) + "/maps/radar.html";
        System.setProperty("rain.radar.url", radarPage);

        Intent rainRadar = tapMenu(main, "RADAR");
        assertEquals(RainRadarMapActivity.class.getName(), rainRadar.getComponent().getClassName());
        WebView page = startMap(rainRadar).findViewById(ViewIds.radarWebView);
        assertEquals(radarPage + "?latlong=40.7128,-74.006", shadowOf(page).getLastLoadedUrl());

        // The weather page's radar block names its location.
        page = startMap(RainRadarMapActivity.newIntent(main, "Boston")).findViewById(ViewIds.radarWebView);
        assertEquals(radarPage + "?latlong=42.36,-71.06", shadowOf(page).getLastLoadedUrl());

        // The route asks for the WSI map all the same: without the key it is unavailable.
        Activity screen = startMap(route(main, "/radar"));
        // The toast text is the app's own string resource, so the check follows its wording.
        assertEquals(main.getString(app.res.StringRes.map_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
