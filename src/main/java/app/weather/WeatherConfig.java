/*
 * Holds the weather part of the app config as Gson binds it, with colour fields kept as hex
 * strings. postInitialize must then run to turn those strings into ints on the config and on each
 * block, because Gson never calls it. Lookups find blocks by name, and getSupportedWeatherBlocks
 * keeps only the block types the screen knows, in config order.
 */
package app.weather;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.conditions.MapConfig;

import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App config "weather": the blocks of the weather screen (in order), units, data provider, alert colours and ads.
 */
public final class WeatherConfig {

    // Block types the weather screen can show
    private static final List<String> supportedBlockNames = Arrays.asList("conditions", "detailed-readings",
            "daily-forecasts", "hourly-forecasts", "severe-weather-alert", "todays-forecast", "radar",
            "video-report", "sun-and-moon");

    /**
     * Order is the screen's block order; names outside supportedBlockNames may appear here and are
     * dropped by getSupportedWeatherBlocks.
     */
    @SerializedName("blocks")
    public List<WeatherBlock> blocks;

    // "imperial" (Fahrenheit) or "metric" (Celsius)
    @SerializedName("units")
    public String units;

    // "wsi" or "wdt"
    @SerializedName("defaultProvider")
    public String defaultProvider = "wsi";

    /**
     * When absent this stays false, so ads are off unless the config turns them on (see
     * getAdsDisabled).
     */
    @SerializedName("showAds")
    public boolean showAds;

    /**
     * The empty list stays when the key is absent, because Gson keeps field initializers when it
     * builds the object with its no-argument constructor; an explicit JSON null leaves null
     * instead.
     */
    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets = new ArrayList<>();

    @SerializedName("severeWeatherHomepage")
    public boolean severeWeatherHomepage;

    @SerializedName("showRadarInNavigationMenu")
    public boolean showRadarInNavigationMenu;

    /**
     * The hex text from JSON stays private; code reads the parsed int field next to it.
     */
    @SerializedName("warningColor")
    private String warningColorHex;
    /**
     * Transient, so Gson skips it; it stays 0 until postInitialize and remains 0 when the config
     * has no hex value.
     */
    public transient int warningColor;

    @SerializedName("watchColor")
    private String watchColorHex;
    public transient int watchColor;

    @SerializedName("advisoryColor")
    private String advisoryColorHex;
    public transient int advisoryColor;

    public static final class WeatherBlock {

        // Block type, one of supportedBlockNames
        @SerializedName("name")
        public String name;

        @SerializedName("backgroundColor")
        private String backgroundColorHex;
        /**
         * White unless the config gives a colour; foreground defaults to black in the same way.
         */
        public transient int backgroundColor = Color.WHITE;

        @SerializedName("foregroundColor")
        private String foregroundColorHex;
        public transient int foregroundColor = Color.BLACK;

        // daily-forecasts: number of days shown
        @SerializedName("dayCount")
        public int dayCount;

        // detailed-readings: names of the readings shown
        @SerializedName("details")
        public List<String> details;

        // radar: map settings
        @SerializedName("radar")
        public MapConfig radar;

        /**
         * Color.parseColor throws IllegalArgumentException for text it cannot parse, which aborts
         * the whole postInitialize.
         */
        void postInitialize() {
            if (backgroundColorHex != null) {
                backgroundColor = Color.parseColor(ColorUtils.getColorHexValue(backgroundColorHex));
            }
            if (foregroundColorHex != null) {
                foregroundColor = Color.parseColor(ColorUtils.getColorHexValue(foregroundColorHex));
            }
        }
    }

    /**
     * Must be called after deserialization, since the transient ints are derived only here; parses
     * the three alert colours, then each block's colours.
     */
    public void postInitialize() {
        if (warningColorHex != null) {
            warningColor = Color.parseColor(ColorUtils.getColorHexValue(warningColorHex));
        }
        if (watchColorHex != null) {
            watchColor = Color.parseColor(ColorUtils.getColorHexValue(watchColorHex));
        }
        if (advisoryColorHex != null) {
            advisoryColor = Color.parseColor(ColorUtils.getColorHexValue(advisoryColorHex));
        }
        if (blocks != null) {
            for (WeatherBlock block : blocks) {
                block.postInitialize();
            }
        }
    }

    public boolean isFahrenheit() {
        // Any value except "metric" in any letter case, including null or "imperial", means
        // Fahrenheit; "Metric" gives Celsius.
        return !"metric".equalsIgnoreCase(units);
    }

    public String getDefaultProviderName() {
        return defaultProvider;
    }

    /**
     * Inverse of showAds: a config without showAds disables ads.
     */
    public boolean getAdsDisabled() {
        return !showAds;
    }

    public Advertising.AdTarget getAdTarget() {
        // Only the first configured target is used; an empty or null list gives null.
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    private WeatherBlock getBlock(String name) {
        if (blocks != null) {
            for (WeatherBlock block : blocks) {
                // The first block with the name wins when names repeat; calling equals on the
                // argument means a block with a null name is simply skipped.
                if (name.equals(block.name)) {
                    return block;
                }
            }
        }
        return null;
    }

    public WeatherBlock getDailyForecastBlock() {
        return getBlock("daily-forecasts");
    }

    public WeatherBlock getRadarBlock() {
        return getBlock("radar");
    }

    /**
     * Returns a new list on each call, keeping config order; for example blocks "radar", "pollen",
     * "conditions" give "radar", "conditions".
     */
    public List<WeatherBlock> getSupportedWeatherBlocks() {
        List<WeatherBlock> supported = new ArrayList<>();
        if (blocks != null) {
            for (WeatherBlock block : blocks) {
                if (supportedBlockNames.contains(block.name)) {
                    supported.add(block);
                }
            }
        }
        return supported;
    }
}
