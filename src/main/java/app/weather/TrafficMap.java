/*
 * Gson binding for the config's traffic map; mapOptions stays null when the key is absent.
 */
package app.weather;

import com.google.gson.annotations.SerializedName;
import com.sydania.news.model.config.conditions.MapConfig;

/** The config's "trafficMap" object. */
public class TrafficMap {
    @SerializedName("mapOptions") public MapConfig mapOptions;
}
