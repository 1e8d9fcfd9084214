package app.weather;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * App config "currentConditionsProviders" item: the credentials of one weather data provider ("wsi" or "wdt").
 */
public final class ConditionsProvider {

    @SerializedName("name")
    public String name;

    // WDT app_id / app_key
    @SerializedName("credentialsKey")
    public String credentialsKey;

    /**
     * Paired with credentialsKey for WDT.
     */
    @SerializedName("credentialsSecret")
    public String credentialsSecret;

    @SerializedName("serviceId")
    public String serviceId;

    // WSI map SDK key and license
    @SerializedName("key")
    public String key;

    @SerializedName("license")
    public String license;

    // WSI map view settings, handed to the map view as they are in the config
    @SerializedName("mapViewSettings")
    public JsonObject mapViewSettings;

    public boolean hasSdkKey() {
        // Both are required; a key without a license counts as no key.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(license);
    }
}
