package subscriptions;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the severe-weather push-subscription POST (api/users/{userId}/preferences/weather): the location whose
 * alerts are pushed, and whether they are pushed (false drops the subscription of that location).
 */
public class WeatherSubscription
{
    /**
     * Gson always writes primitive fields, so false is sent explicitly to drop the subscription,
     * and an unset position is sent as 0.
     */
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("location")
    public String location;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    public WeatherSubscription(boolean enabled, String location, double latitude, double longitude)
    {
        this.enabled = enabled;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
