package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.tabs.TabLayout;
import com.sydania.news.model.config.Section;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppConfigManager;
import app.playservices.GmsChecker;
import app.res.ViewIds;
import navigation.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * The app shell: onboarding, the drawer menu, the Navigator's routes and push extras.
 * (Each test runs once its classes are in the build; see excluded-sources.txt.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Activities are named by string and loaded by name, so this class compiles whether or not
     * they are in the build.
     */
    private static final String ACTIVITY = "com.sydania.news.activity.";

    /**
     * Fails the test with the class name, rather than skipping it, when a class can't be loaded.
     */
    private static void assumeInBuild(String... classNames) {
        for (String className : classNames) {
            assertTrue(className + " is in the build", StartExample.inBuild(className));
        }
    }

    private static String next(Activity activity) throws Exception {
        return StartExample.nextScreen(activity).getComponent().getClassName();
    }

    @Test
    public void chosenRegionLoadsItsConfigAndOnboardingEndsOnTheMainScreen() throws Exception {
        assumeInBuild(ACTIVITY + "OnBoardingActivity");
        // Mode 0 replaces the file. The parent config offers two regions, North and South, with an
        // app ID each.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"parent\"}, \"sections\": [],"
                    + " \"regionalization\": {\"regions\": \"North, South\", \"amsAppIDs\": \"north, south\"}}").getBytes("UTF-8"));
        }
        // The config for the "south" ID, which picking South must load.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_south.json", 0)) {
            out.write("{\"customer\": {\"name\": \"south\"}, \"sections\": []}".getBytes("UTF-8"));
        }
        AppConfigManager manager = AppConfigManager.getInstance();
        // Reads the files just written.
        manager.initializeLocally();
        try {
            FragmentActivity onboarding = (FragmentActivity) StartExample.startScreen(
                    new Intent().setClassName(RuntimeEnvironment.getApplication(), ACTIVITY + "OnBoardingActivity"));
            ViewGroup regionView = (ViewGroup) onboarding.getSupportFragmentManager()
                    .findFragmentByTag("OnBoardingRegionFragment").getView();
            // Children by index: 2 is the region list, 3 the button that goes on. A change in the
            // fragment's layout shifts them.
            RadioGroup regions = (RadioGroup) regionView.getChildAt(2);
            // The second radio button, South.
            regions.check(regions.getChildAt(1).getId());
            regionView.getChildAt(3).performClick();

            assertEquals("south", manager.getAppConfig().customer.name);
            assertEquals(ACTIVITY + "FranklyNewsActivity", next(onboarding));
        } finally {
            manager.selectRegion(null); // the manager outlives this test's App
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        assumeInBuild(ACTIVITY + "FranklyNewsActivity", "com.sydania.news.NavigationMenuView");
        Activity main = StartExample.startScreen(new Intent().setClassName(RuntimeEnvironment.getApplication(), ACTIVITY + "FranklyNewsActivity"));

        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("SCHOOL CLOSINGS", ACTIVITY + "ClosingActivity");  // a section outside the pager
        screens.put("SETTINGS", ACTIVITY + "SettingsActivity");
        for (Map.Entry<String, String> screen : screens.entrySet()) {
            StartExample.menuItem(main, screen.getKey()).performClick();
            assertEquals(screen.getValue(), next(main));
        }
    }

    @Test
    public void routesOpenTheirScreens() throws Exception {
        assumeInBuild("navigation.Navigator");
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("/radar", "RadarMapActivity");
        screens.put("/traffic/", "TrafficMapActivity");
        screens.put("/weather", "WeatherActivity");
        screens.put("/closings", "ClosingActivity");   // the shipped config has a closings section
        // The target URL is percent-encoded into a single path segment.
        screens.put("/web/external/http%3A%2F%2Flocalhost%2Fpage", "LinkActivity");
        screens.put("/no/such/route", "StoryActivity");  // unknown: the default story
        Context context = RuntimeEnvironment.getApplication();
        Object navigator = Class.forName("navigation.Navigator").getField("INSTANCE").get(null);
        for (Map.Entry<String, String> screen : screens.entrySet()) {
            // The two-argument navigate, without a section. The screen is started from the
            // application context, so the intent is read off the application.
            navigator.getClass().getMethod("navigate", Context.class, String.class).invoke(navigator, context, screen.getKey());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The route is the message, so a failure names it.
            assertEquals(screen.getKey(), ACTIVITY + screen.getValue(), started.getComponent().getClassName());
        }
        Navigator.INSTANCE.navigate(context, "/web/internal/http%3A%2F%2Flocalhost%2Fpage", new Section()); // shows ads
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ACTIVITY + "WebActivity", web.getComponent().getClassName());
        // The default is true, so a missing extra fails as well.
        assertFalse(web.getBooleanExtra("arg_ad_suppressed", true));
    }

    @Test
    public void pushRouteIsFollowedByTheMainScreen() throws Exception {
        assumeInBuild(ACTIVITY + "FranklyNewsActivity", "navigation.Navigator");
        Activity main = StartExample.startScreen(new Intent().setClassName(RuntimeEnvironment.getApplication(), ACTIVITY + "FranklyNewsActivity")
                .putExtra("push_intent", true).putExtra("navigation_route", "/radar"));
        assertEquals(ACTIVITY + "RadarMapActivity", next(main));
    }

    /** A config of the test's own, with the shipped config's home page and feeds (on the local content server). */
    private static void writeConfig(String customer, String moreSections) throws Exception {
        // Same file name as the other tests; each test writes it anew.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            // Each extra section follows Home, so moreSections starts with a comma.
            out.write(("{\"customer\": {\"name\": \"" + customer + "\"}, \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\","
                    + " \"subsections\": [{\"title\": \"Top Stories\", \"layoutType\": \"itemVerticalList\", \"displayCount\": 5,"
                    + " \"feeds\": [{\"feedUrl\": \"http://localhost:8089/feeds/home.rss\"}]}]}" + moreSections + "]}").getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();
        // Callers stop the server in their finally blocks.
        ContentServer.start(ContentServer.DEFAULT_PORT);
    }

    @Test
    public void secondaryConfigsExtendedSectionIsATab() throws Exception {
        writeConfig("sydania", ", {\"title\": \"Local News\", \"includeInPager\": true,"
                + " \"feeds\": [{\"feedUrl\": \"http://localhost:8089/feeds/local.json\"}]}"); // config/extended_sydania.json
        try {
            Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
            // "Weekend" is in neither section written here. The third tab comes from the extended
            // config the server holds for this customer.
            assertEquals("Weekend", ((TabLayout) main.findViewById(ViewIds.frn_tabs)).getTabAt(2).getText().toString());
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void homeOfTheMenuShowsTheHomePageAgainAfterASectionOutsideThePager() throws Exception {
        // No includeInPager, so Sports opens outside the pager.
        writeConfig("demo", ", {\"title\": \"Sports\", \"feeds\": [{\"feedUrl\": \"http://localhost:8089/feeds/sports.json\"}]}");
        try {
            Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
            StartExample.menuItem(main, "SPORTS").performClick();
            assertTrue(StartExample.shows(main, "Tigers win the title in overtime"));
            StartExample.menuItem(main, "HOME").performClick(); // selects the home tab, already selected
            // The home page's story shows again, though its tab was already selected.
            assertTrue(StartExample.shows(main, "Council approves budget"));
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void playServicesVersionOfTheManifestIsRead() {
        // without the manifest's com.google.android.gms.version the check throws; Robolectric's device has no genuine Play services
        assertEquals(ConnectionResult.SERVICE_INVALID, GmsChecker.getGmsStatus(RuntimeEnvironment.getApplication()));
    }
}
