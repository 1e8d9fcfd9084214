/*
 * Two Robolectric tests write a config file, load it with AppConfigManager.initializeLocally, open
 * SettingsActivity and change its preferences. They then check each change where the app reads it:
 * AppUtils and CaptionPrefs for ads and captions, and the manager's app config for the region.
 * useConfig names the file by app id, as downloaded_app_config_<id>.json.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.sydania.news.App;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.res.StringRes;
import app.util.AppUtils;
import app.util.CaptionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void useConfig(String appId, String json) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, so an earlier file of the same name is overwritten.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_" + appId + ".json", 0)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void changedSettingsAreReadWhereTheAppReadsThem() throws Exception {
        useConfig("demo", "{\"customer\": {\"name\": \"demo\"}, \"sections\": [], \"advertising\": {}}");
        AppConfigManager.getInstance().initializeLocally();
        // An empty advertising object still counts as ads enabled until the setting changes.
        assertTrue(AppUtils.isAdEnabled(AppConfigManager.getInstance().getAppConfig().advertising));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("enable_ads")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference(settings.getString(StringRes.captionEnabled))).setChecked(true);
        ((ListPreference) settings.findPreference(settings.getString(StringRes.captionTextSize))).setValue("20");

        // The config is unchanged; unchecking enable_ads alone turns ads off.
        assertFalse(AppUtils.isAdEnabled(AppConfigManager.getInstance().getAppConfig().advertising));
        assertTrue(CaptionPrefs.isCaptionEnabled(settings));
        // Text size "20" scales the base fraction by 20/15: 0.0533 × 20 / 15 ≈ 0.071067.
        assertEquals(20 * 0.0533F / 15.0F, CaptionPrefs.getCaptionFractionTextSize(settings), 1e-6);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void chosenRegionBecomesTheAppConfig() throws Exception {
        // Regions and app ids are comma-separated strings in matching order, so "South" pairs with
        // the app id "south", whose config is written next.
        useConfig("demo", "{\"customer\": {\"name\": \"parent\"}, \"sections\": [],"
                + " \"regionalization\": {\"regions\": \"North, South\", \"amsAppIDs\": \"north, south\"}}");
        useConfig("south", "{\"customer\": {\"name\": \"south\"}, \"sections\": []}");
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.initializeLocally();
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ListPreference region = (ListPreference) settings.findPreference("selected_region");
            // setValue does not call the change listener, so the listener is invoked directly, as
            // a user's choice would invoke it.
            region.getOnPreferenceChangeListener().onPreferenceChange(region, "south");

            // After the choice, the app config is the south file's config, and the default region
            // carries the south app id.
            assertEquals("south", manager.getAppConfig().customer.name);
            assertEquals("south", manager.getDefaultRegion().amsAppId);
        } finally {
            manager.selectRegion(null); // the manager outlives this test's App
        }
    }
}
