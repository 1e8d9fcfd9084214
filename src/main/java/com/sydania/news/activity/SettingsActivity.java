/*
 * Builds the whole preference tree in code when the activity is created, from the current app
 * config. Ads and region entries appear only when the config supplies them. Caption options sit in
 * a nested screen and are stored in default shared preferences under keys taken from string
 * resources. Push topics and region are not persisted here: their listeners write straight back
 * into config objects and then trigger re-registration or region selection. Debug items are added
 * only in debuggable or debug-enabled builds.
 */
package com.sydania.news.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Region;

import java.util.List;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.R;
import app.res.StringRes;
import app.util.AppUtils;
import app.util.DebugMenuHelper;
import push.PushSegmentationRegistry;

/**
 * Settings opened from the navigation menu: ads (pref {@code enable_ads}), video captions (the keys
 * {@link app.util.CaptionPrefs} reads), push topics, region, and the debug items of {@link DebugMenuHelper}.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringRes.settings);

        // Every later section reads this one config snapshot and manager, taken once per onCreate.
        AppConfigManager manager = AppConfigManager.getInstance();
        AppConfig appConfig = manager.getAppConfig();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        // The ads checkbox is offered only when the config has an advertising block. It defaults
        // to on, and the key enable_ads persists the choice.
        if (appConfig.advertising != null) {
            CheckBoxPreference ads = new CheckBoxPreference(this);
            ads.setKey("enable_ads");
            ads.setTitle(R.string.settings_ads);
            ads.setDefaultValue(true);
            screen.addPreference(ads);
        }

        PreferenceScreen captions = getPreferenceManager().createPreferenceScreen(this);
        captions.setTitle(R.string.settings_captions);
        // Returning false lets the default handling still open the nested caption screen; the
        // listener only records the screen view.
        captions.setOnPreferenceClickListener(preference -> {
            AnalyticsTracker.INSTANCE.trackScreenViewVideoCaptionSelector();
            return false;
        });
        screen.addPreference(captions);
        CheckBoxPreference captionEnabled = new CheckBoxPreference(this);
        // The key comes from a string resource, so it matches whatever key readers look up through
        // the same resource.
        captionEnabled.setKey(getString(StringRes.captionEnabled));
        captionEnabled.setTitle(R.string.settings_caption_enabled);
        captionEnabled.setDefaultValue(false);
        captions.addPreference(captionEnabled);
        // Each caption list uses the helper below; the last argument is the string stored when the
        // user has made no choice.
        captions.addPreference(list(StringRes.captionTextSize, R.string.settings_caption_text_size,
                R.array.caption_text_sizes, R.array.caption_text_size_values, "15"));
        ListPreference fontFamily = list(StringRes.captionFontFamily, R.string.settings_caption_font_family,
                R.array.caption_font_families, R.array.caption_font_family_values, "1");
        fontFamily.setOnPreferenceClickListener(preference -> {
            AnalyticsTracker.INSTANCE.trackScreenViewFontSettings();
            return false;
        });
        captions.addPreference(fontFamily);
        captions.addPreference(list(StringRes.captionFontStyle, R.string.settings_caption_font_style,
                R.array.caption_font_styles, R.array.caption_font_style_values, "0"));
        captions.addPreference(list(StringRes.captionForegroundColor, R.string.settings_caption_foreground_color,
                R.array.caption_colors, R.array.caption_color_values, "#FFFFFF"));
        captions.addPreference(list(StringRes.captionForegroundOpacity, R.string.settings_caption_foreground_opacity,
                R.array.caption_opacities, R.array.caption_opacity_values, "100"));
        captions.addPreference(list(StringRes.captionBackgroundColor, R.string.settings_caption_background_color,
                R.array.caption_colors, R.array.caption_color_values, "#000000"));
        captions.addPreference(list(StringRes.captionBackgroundOpacity, R.string.settings_caption_background_opacity,
                R.array.caption_opacities, R.array.caption_opacity_values, "100"));
        captions.addPreference(list(StringRes.captionEdgeColor, R.string.settings_caption_edge_color,
                R.array.caption_colors, R.array.caption_color_values, "#FFFFFF"));

        // The push category is shown only when push is enabled and at least one tag exists. Tags
        // whose visible flag is off are skipped one by one.
        final List<PushBehavior.PushSegmentationTag> tags = manager.getPushSegmentationTags();
        if (appConfig.pushEnabled() && tags != null && !tags.isEmpty()) {
            PreferenceCategory push = new PreferenceCategory(this);
            push.setTitle(R.string.settings_push_tags);
            screen.addPreference(push);
            for (final PushBehavior.PushSegmentationTag tag : tags) {
                if (!tag.visible) continue;
                CheckBoxPreference box = new CheckBoxPreference(this);
                // Not persisted, so the checked state lives in the tag object itself rather than
                // in shared preferences.
                box.setPersistent(false);
                box.setTitle(tag.title);
                box.setChecked(tag.selected);
                box.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The new value is written into the tag first, then every tag is re-registered
                    // through the registry's default provider. Returning true lets the checkbox
                    // show the new state.
                    tag.selected = (Boolean) newValue;
                    PushSegmentationRegistry registry = PushSegmentationRegistry.getInstance(this);
                    registry.registerPushSegmentationTags(registry.getDefaultProvider());
                    return true;
                });
                push.addPreference(box);
            }
        }

        final List<Region> regions = manager.getRegions();
        if (regions != null && !regions.isEmpty()) {
            String[] names = new String[regions.size()];
            String[] ids = new String[regions.size()];
            // Both arrays are filled in list order, so index i of the entries, of the values and
            // of regions all refer to the same region.
            for (int i = 0; i < regions.size(); i++) {
                names[i] = regions.get(i).name;
                ids[i] = regions.get(i).amsAppId;
            }
            ListPreference region = new ListPreference(this);
            region.setKey("selected_region");
            // Not persisted: the selection is kept by the config manager, and the value is set
            // from it each time the screen is built.
            region.setPersistent(false);
            region.setTitle(R.string.settings_region);
            region.setDialogTitle(R.string.settings_region);
            region.setEntries(names);
            region.setEntryValues(ids);
            // With no selected region, the list starts with no value and no summary.
            if (manager.getSelectedRegion() != null) {
                region.setValue(manager.getSelectedRegion().amsAppId);
                region.setSummary(manager.getSelectedRegion().name);
            }
            region.setOnPreferenceChangeListener((preference, newValue) -> {
                // findIndexOfValue maps the chosen amsAppId back to its position in regions. If
                // two regions share an id, the first one wins. The choice is then selected, made
                // the default and shown as the summary.
                Region chosen = regions.get(region.findIndexOfValue((String) newValue));
                manager.selectRegion(chosen);
                manager.makeSelectedRegionDefault();
                preference.setSummary(chosen.name);
                return true;
            });
            screen.addPreference(region);
        }

        // Four debug items are added under their own category, only in debuggable builds or when
        // debug features are switched on.
        if (DebugMenuHelper.isDebuggable(this) || AppUtils.isDebugFeaturesEnabled()) {
            PreferenceCategory debug = new PreferenceCategory(this);
            debug.setTitle(R.string.settings_debug);
            screen.addPreference(debug);
            debug.addPreference(DebugMenuHelper.createPreferenceForCheckAffiliateId(this));
            debug.addPreference(DebugMenuHelper.createPreferenceForCheckPushRegistrationId(this));
            debug.addPreference(DebugMenuHelper.createPreferenceForCheckUserId(this));
            debug.addPreference(DebugMenuHelper.createPreferenceForManualCrash(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen records another screen view.
        AnalyticsTracker.INSTANCE.trackScreenViewSettings();
    }

    private ListPreference list(int keyRes, int titleRes, int entriesRes, int valuesRes, String defaultValue) {
        ListPreference list = new ListPreference(this);
        list.setKey(getString(keyRes));
        list.setTitle(titleRes);
        list.setDialogTitle(titleRes);
        list.setEntries(entriesRes);
        list.setEntryValues(valuesRes);
        list.setDefaultValue(defaultValue);
        // The %s summary makes the list show its current entry's label, which updates as the value
        // changes.
        list.setSummary("%s");
        return list;
    }
}
