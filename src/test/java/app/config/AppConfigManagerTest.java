/*
 * Robolectric tests of how AppConfigManager loads its config: the shipped config at app start, the
 * callback of the asynchronous initialize, failure on unparsable JSON, and picking a region's
 * config from saved preferences. Configs are put in place by writing
 * downloaded_app_config_<appId>.json into app storage and then calling initializeLocally, which
 * reads them. The manager is one shared instance across tests, so a test that changes its state
 * puts it back.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sydania.news.App;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;

import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    /** Waits for the listener of AppConfigManager.initialize; returns "initialized" or the failure message. */
    private static String initialize() throws Exception {
        // A count of one means whichever callback fires first releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread; the atomic reference carries its value safely to
        // the test thread after await.
        AtomicReference<String> result = new AtomicReference<>();
        AppConfigManager.getInstance().initialize(new AppConfigManager.InitializationListener() {
            @Override
            public void onInitialized(boolean needUpdate) {
                result.set("initialized");
                done.countDown();
            }

            @Override
            public void onInitializationFailed(String message) {
                result.set("failed: " + message);
                done.countDown();
            }
        });
        // Fails the test if neither callback fires within 20 seconds, instead of hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    private static void writeDownloadedConfig(String appId, String json) throws Exception {
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_" + appId + ".json", 0)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    @Test
    public void appStartLoadsTheShippedConfig() {
        AppConfigManager manager = AppConfigManager.getInstance();
        // There is no explicit initialize call: app startup has already loaded the shipped config.
        assertTrue(manager.initialized());
        AppConfig config = manager.getAppConfig();
        assertEquals("demo", config.customer.name);
        Section home = config.sections.get(0);
        assertEquals("Home", home.title);
        assertTrue(home.includeInPager);
        // The colour is parsed to an ARGB int, and 0xFF003366 is fully opaque.
        assertEquals(Integer.valueOf(0xFF003366), config.brandCustomization.primaryBackgroundColorInt);
    }

    @Test
    public void localInitializationReportsInitialized() throws Exception {
        assertEquals("initialized", initialize());
        assertNotNull(AppConfigManager.getInstance().getAppConfig());
    }

    @Test
    public void unreadableConfigFailsTheInitialization() throws Exception {
        // Truncated JSON that cannot be parsed.
        writeDownloadedConfig("demo", "{\"sections\": [");
        AppConfigManager.getInstance().initializeLocally();
        // A failed local load leaves the manager uninitialized instead of keeping the config
        // loaded at startup.
        assertFalse(AppConfigManager.getInstance().initialized());

        // The asynchronous path reports the same failure through onInitializationFailed.
        assertTrue(initialize().startsWith("failed: "));
        assertFalse(AppConfigManager.getInstance().initialized());
    }

    @Test
    public void savedRegionIsSelectedAndItsConfigUsed() throws Exception {
        writeDownloadedConfig("demo", "{\"customer\": {\"name\": \"parent\"},"
                + " \"regionalization\": {\"regions\": \"North, South\", \"amsAppIDs\": \"north, south\"}}");
        writeDownloadedConfig("south", "{\"customer\": {\"name\": \"south\"}}");
        // apply() writes to disk later, but the in-memory preference is visible at once to the
        // initializeLocally call below.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("selected_region", "south").apply();

        AppConfigManager manager = AppConfigManager.getInstance();
        manager.initializeLocally();
        try {
            assertEquals("South", manager.getSelectedRegion().name);
            assertEquals("south", manager.getAppConfig().customer.name);
            // The region's config is the active one, while the parent config stays available
            // separately.
            assertEquals("parent", manager.getParentAppConfig().customer.name);
        } finally {
            // Clearing the region in finally restores the parent config for later tests, even when
            // an assertion fails.
            manager.selectRegion(null); // the manager outlives this test's App
        }
    }
}
