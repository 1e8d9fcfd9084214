/*
 * Fetches current conditions and active alerts for one coordinate pair through two Retrofit
 * endpoints and maps the replies into a WeatherReport carrying WeatherAlerts. The asynchronous
 * parse starts both calls at once. Alerts land in the static alertCache, conditions land in the
 * forecast field, and whichever reply arrives second fires onParsed, so the callback waits for
 * both. The blocking parseWeatherAlerts and parseWeatherConditions run one call each on the
 * calling thread. getWeatherAlerts lets other code read the cached alerts by a "lat,lng" string.
 */
package app.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.core.model.weather.City;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.core.network.endpoint.WdtApiInterface;
import com.google.gson.annotations.SerializedName;

import app.network.ApiClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WdtWeatherParser {

    private static final String TAG = "WdtWeatherParser";

    private WeatherReport forecast = null;
    private String city = "";
    private String state = "";
    private LatLng location;
    private ParseCallback callback;
    private Call<WdtConditionsResponse> conditionsCall;
    private Call<WdtAlertsResponse> alertsCall;
    private Context context;
    /**
     * Shared by every instance and keyed by LatLng. It serves two purposes: it is the handoff
     * between the two asynchronous replies, and it is the lookup behind getWeatherAlerts.
     */
    private static Map<LatLng, List<WeatherAlert>> alertCache = new HashMap<>(1);

    /**
     * Scans the cache and rebuilds each key as latitude + "," + longitude by string concatenation,
     * so a key of 40.5 and -74.0 matches only "40.5,-74.0". Returns null when nothing matches,
     * which differs from the empty list cached after a failed alerts fetch.
     */
    public static List<WeatherAlert> getWeatherAlerts (String location) {
        for (Map.Entry<LatLng, List<WeatherAlert>> entry : alertCache.entrySet()) {
            if (location.equals(entry.getKey().latitude + "," + entry.getKey().longitude)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Root(name = "document")
    public static class WdtAlertsResponse {

        @ElementList(inline = true)
        List<WdtActiveAlert> alerts;

        @Root(name = "active_wwa")
        private static class WdtActiveAlert {

            @Element
            String countyName;
            @Element
            String code;
            @Element
            String endDate;
            @Element
            String bulletin;

        }
    }

    public static class WdtConditionsResponse {

        @SerializedName("location")
        public WdtLocation location;

        static class WdtHourlySummaries {

        }

        public static class WdtLocation {

            @SerializedName("hourly_summaries")
            WdtHourlySummaries hourlySummaries;

            @SerializedName("@attributes")
            public  WdtLocationAttributes attributes;
        }

        public static class WdtLocationAttributes {

            @SerializedName("city")
            public String city;
        }
    }

    public WdtWeatherParser(Context context, LatLng location, String city, String state) {
        this.context = context;
        this.location = location;
        this.city = city;
        this.state = state;
    }

    /**
     * Returns an empty list, never null, when the response or its body or alert list is missing.
     */
    private List<WeatherAlert> buildAlerts(Response<WdtAlertsResponse> alertsResponse) {
        List<WeatherAlert> alerts = new ArrayList<>();
        if (alertsResponse != null) {
            WdtAlertsResponse wdtResponse = alertsResponse.body();
            if (wdtResponse != null && wdtResponse.alerts != null) {
                for (WdtAlertsResponse.WdtActiveAlert wdtAlert : wdtResponse.alerts) {
                    WeatherAlert alert = new WeatherAlert();
                    String significance = WeatherLookups.getSignificanceName(wdtAlert.code);
                    String phenomenon = WeatherLookups.getPhenomenonName(wdtAlert.code);
                    // The headline joins the looked-up phenomenon and significance with a space,
                    // so "Flood" and "Warning" give "Flood Warning". An empty phenomenon leaves a
                    // leading space, as in " Warning". The type reuses the same text.
                    alert.setHeadline((TextUtils.isEmpty(phenomenon) ? "" : phenomenon) +
                            " " + significance);
                    alert.setType(alert.getHeadline());
                    // A malformed end date is logged and the end time stays unset; the alert is
                    // still added.
                    try {
                        alert.setEndTime(parseAlertDate(wdtAlert.endDate));
                    } catch (ParseException e) {
                        Log.e(TAG, "Error parsing wdt alert date");
                    }
                    alert.setStartTime(null);
                    // Keeps the text before the first comma, so "Kings, NY" becomes "Kings". A
                    // value of only commas, such as ",", splits into zero parts, and the whole
                    // string is then kept.
                    String[] countyParts = wdtAlert.countyName.split(",");
                    if (countyParts.length > 0) {
                        alert.setCountyName(countyParts[0]);
                    } else {
                        alert.setCountyName(wdtAlert.countyName);
                    }
                    alert.setCountyFips("0");
                    alert.setCountySuffix(context);
                    alert.setDescription(wdtAlert.bulletin);
                    alerts.add(alert);
                }
            }
        }
        return alerts;
    }

    /**
     * Returns null when the response or its body is missing, and deliverConditions turns that null
     * into onError. Only the city name is copied into the report.
     */
    private WeatherReport buildConditions(Response<WdtConditionsResponse> weatherConditions) {
        WeatherReport weatherReport = null;
        if (weatherConditions != null) {
            WdtConditionsResponse wdtResponse = weatherConditions.body();
            if (wdtResponse != null) {
                weatherReport = new WeatherReport();
                City weatherCity = new City();
                weatherCity.setName(wdtResponse.location.attributes.city);
                weatherReport.setCity(weatherCity);
                // Hourly summaries are read but not yet turned into forecasts.
                List<HourForecast> wdtHourly = new ArrayList<>();
                WdtConditionsResponse.WdtHourlySummaries wdtHourlySummaries = wdtResponse.location.hourlySummaries;
            } else {
                Log.e(TAG, "WDT weather data is empty");
            }
        } else {
            Log.e(TAG, "WDT weather data is empty");
        }
        return weatherReport;
    }

    /**
     * Expects a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp and reads it as UTC.
     */
    private static Date parseAlertDate(String dateUtc) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(dateUtc);
    }

    public interface ParseCallback {
        void onParsed(WeatherReport weatherForecast);
        void onError();
    }

    private void notifyError() {
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Always caches the alerts. It completes the report only if conditions have already arrived;
     * otherwise deliverConditions will pick the alerts up from the cache.
     */
    private void deliverAlerts(List<WeatherAlert> weatherAlerts) {
        alertCache.put(location, weatherAlerts);
        if (forecast != null) {
            forecast.setWeatherAlerts(weatherAlerts);
            if (callback != null) {
                callback.onParsed(forecast);
            }
        }
    }

    /**
     * Mirrors deliverAlerts: with a report in hand it finishes only if alerts for this location
     * are already cached. A null report reports an error instead, and it also leaves forecast
     * null, so a later alerts reply does not call onParsed.
     */
    private void deliverConditions(WeatherReport weatherReport) {
        forecast = weatherReport;
        if (forecast != null) {
            if (WdtWeatherParser.alertCache.containsKey(location)) {
                List<WeatherAlert> cachedAlerts = alertCache.get(location);
                forecast.setWeatherAlerts(cachedAlerts);
                if (callback != null) {
                    callback.onParsed(forecast);
                }
            }
        } else {
            notifyError();
        }
    }

    /**
     * Clearing the callback first means replies that still arrive are not passed on, though they
     * still update forecast and alertCache. The Retrofit calls are cancelled on a new thread.
     */
    public void cancel() {
        callback = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (conditionsCall != null) {
                    conditionsCall.cancel();
                }
                if (alertsCall != null) {
                    alertsCall.cancel();
                }
            }
        }).start();
    }

    public void parse(ParseCallback callback) {
        this.callback = callback;
        forecast = null;
        // Dropping this location's cached alerts makes deliverConditions wait for the fresh alerts
        // reply instead of pairing with alerts left over from an earlier parse.
        alertCache.remove(location);

        Retrofit alertsClient = ApiClient.getClient("alerts");
        WdtApiInterface alertsApi =  alertsClient.create(WdtApiInterface.class);
        alertsCall = alertsApi.getWeatherAlert(String.valueOf(location.latitude),
                String.valueOf(location.longitude));
        alertsCall.enqueue(new Callback<WdtAlertsResponse>() {
            @Override
            public void onResponse(Call<WdtAlertsResponse> call, Response<WdtAlertsResponse> response) {
                List<WeatherAlert> weatherAlerts = buildAlerts(response);
                deliverAlerts(weatherAlerts);
            }

            @Override
            public void onFailure(Call<WdtAlertsResponse> call, Throwable t) {
                Log.e(TAG, "Error in fetching WDT weather alerts", t);
                // A failed alerts fetch still delivers an empty list, so the conditions reply can
                // complete the report without alerts.
                deliverAlerts(Collections.<WeatherAlert>emptyList());
            }
        });


        Retrofit weatherDataClient = ApiClient.getClient("conditions");
        WdtApiInterface conditionsApi =  weatherDataClient.create(WdtApiInterface.class);
        conditionsCall = conditionsApi.getWeatherData(city, state,
                String.valueOf(location.latitude), String.valueOf(location.longitude), "json", "us");
        conditionsCall.enqueue(new Callback<WdtConditionsResponse>() {
            @Override
            public void onResponse(Call<WdtConditionsResponse> call, Response<WdtConditionsResponse> response) {
                WeatherReport weatherReport = buildConditions(response);
                deliverConditions(weatherReport);
            }

            @Override
            public void onFailure(Call<WdtConditionsResponse> call, Throwable t) {
                Log.e(TAG, "Error in fetching WDT weather", t);
                // A conditions failure reports onError and leaves forecast null, so the alerts
                // reply only fills the cache.
                notifyError();
            }
        });
    }

    /**
     * Blocks the calling thread. It caches the result under this location and also replaces
     * alertsCall, so cancel reaches it. It returns null on an I/O error, and the cache is then
     * left untouched.
     */
    public List<WeatherAlert> parseWeatherAlerts() {
        List<WeatherAlert> weatherAlerts = null;
        try {
            Retrofit alertsClient = ApiClient.getClient("alerts");
            WdtApiInterface alertsApi =  alertsClient.create(WdtApiInterface.class);
            alertsCall = alertsApi.getWeatherAlert(String.valueOf(location.latitude),
                    String.valueOf(location.longitude));
            Response<WdtAlertsResponse> alertsResponse = alertsCall.execute();
            weatherAlerts = buildAlerts(alertsResponse);
            alertCache.put(location, weatherAlerts);
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather alerts", e);
        }
        return weatherAlerts;
    }

    /**
     * Blocks the calling thread and returns null on an I/O error or an empty body. It does not
     * touch the forecast field or the callback.
     */
    public WeatherReport parseWeatherConditions() {
        WeatherReport weatherReport = null;
        try {
            Retrofit weatherDataClient = ApiClient.getClient("conditions");
            WdtApiInterface conditionsApi =  weatherDataClient.create(WdtApiInterface.class);
            conditionsCall = conditionsApi.getWeatherData(city, state,
                    String.valueOf(location.latitude), String.valueOf(location.longitude), "json", "us");
            Response<WdtConditionsResponse> conditionsResponse = conditionsCall.execute();
            weatherReport = buildConditions(conditionsResponse);
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather condition", e);
        }
        return weatherReport;
    }
}
