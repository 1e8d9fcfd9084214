/*
 * Builds the map test configuration by merging fixed JSON parts into the shipped config.json
 * asset. The result is written as the downloaded config for app id "demo", and AppConfigManager is
 * reloaded from it. Each top-level key of MAP_PARTS replaces the key of the same name in the
 * asset, so nested content is not merged.
 */
package app.map;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.config.AppConfigManager;

/** The shipped app config plus a WSI provider, two locations, a radar weather block and the traffic map. */
public final class MapTestConfig {
    /**
     * One "wsi" conditions provider with empty map settings, New York and Boston at 55000 and
     * 30000 altitude, a radar block of type 2 with a Storm Cells overlay, and a traffic map with a
     * Traffic Incidents overlay.
     */
    private static final String MAP_PARTS = "{"
            + "\"currentConditionsProviders\":[{\"name\":\"wsi\",\"key\":\"demo-key\",\"license\":\"demo-license\","
            + "\"mapViewSettings\":{}}],"
            + "\"currentConditionsLocations\":[{\"name\":\"New York\",\"centerPoint\":{\"latitude\":40.7128,"
            + "\"longitude\":-74.006},\"altitude\":55000},{\"name\":\"Boston\",\"centerPoint\":{\"latitude\":42.36,"
            + "\"longitude\":-71.06},\"altitude\":30000}],"
            + "\"weather\":{\"blocks\":[{\"name\":\"radar\",\"radar\":{\"type\":2,\"mapType\":\"Normal\","
            + "\"defaultLayer\":\"Radar\",\"defaultOverlays\":[\"Storm Cells\"]}}]},"
            + "\"trafficMap\":{\"mapOptions\":{\"mapType\":\"Normal\",\"defaultLayer\":\"None\","
            + "\"defaultOverlays\":[\"Traffic Incidents\"]}}}";

    private MapTestConfig() {
    }

    public static void install(Context context) throws Exception {
        JsonObject config;
        try (InputStreamReader in = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject parts = JsonParser.parseString(MAP_PARTS).getAsJsonObject();
        // JsonObject.add replaces any member that already has this key, so each part wholly
        // overrides the asset's version.
        for (String key : parts.keySet()) {
            config.add(key, parts.get(key));
        }
        // Mode 0 is private and overwrites any earlier downloaded config.
        try (Writer out = new OutputStreamWriter(context.openFileOutput("downloaded_app_config_demo.json", 0), "UTF-8")) {
            out.write(config.toString());
        }
        // Must run after the file is written, so that the manager loads the merged config.
        AppConfigManager.getInstance().initializeLocally();
    }
}
