/*
 * Robolectric tests of the weather page and its alert detail page. installWeatherConfig merges
 * provider, location and weather-block entries into the app's bundled config.json, writes the
 * result as the downloaded config and reloads AppConfigManager. Each test then points the weather
 * API URLs at either the MockWebServer rule or the local ContentServer through system properties.
 * It polls the main looper until the page shows content or its error text. After each test the
 * properties are cleared and ContentServer is stopped.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.config.AppConfigManager;
import app.res.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @After
    public void clearUrl() {
        // Clearing the properties keeps a later test from sending requests to this test's server
        // after it has shut down.
        System.clearProperty("api.forecast.url");
        System.clearProperty("api.conditions.url");
        System.clearProperty("api.alerts.url");
        ContentServer.stop();
    }

    /** The shipped config plus the provider ("wsi" or "wdt"), one location and the conditions, daily-forecast and alert blocks. */
    public static void installWeatherConfig(String provider) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        JsonObject config;
        // The shipped config is the base, so every key the test does not set keeps its bundled
        // value.
        try (InputStreamReader in = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject parts = JsonParser.parseString("{"
                + "\"currentConditionsProviders\":[{\"name\":\"" + provider + "\",\"credentialsKey\":\"demo-id\","
                + "\"credentialsSecret\":\"demo-key\"}],"
                + "\"currentConditionsLocations\":[{\"name\":\"Atlanta\",\"centerPoint\":{\"latitude\":33.749,"
                + "\"longitude\":-84.388}}],"
                + "\"weather\":{\"defaultProvider\":\"" + provider + "\",\"blocks\":[{\"name\":\"conditions\"},{\"name\":\"daily-forecasts\",\"dayCount\":5},"
                + "{\"name\":\"severe-weather-alert\"}]}}")
                .getAsJsonObject();
        // JsonObject.add replaces any member with the same name, so these entries override the
        // shipped ones.
        for (String key : parts.keySet()) {
            config.add(key, parts.get(key));
        }
        // The config is written under the downloaded-config file name, which initializeLocally is
        // then called to load.
        try (Writer out = new OutputStreamWriter(context.openFileOutput("downloaded_app_config_demo.json", 0), "UTF-8")) {
            out.write(config.toString());
        }
        // Must follow the write, or the page would start under the previous config.
        AppConfigManager.getInstance().initializeLocally();
    }

    private WeatherActivity showWeatherPage() throws Exception {
        installWeatherConfig("wsi");
        // The response body is read from a file under the working directory. Its path ends in the
        // same coordinates as the configured Atlanta location.
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(Paths.get(
                "stubs/server/content/weather/wsi/v1.0/forecast/geolocation/33.749,-84.388")), "UTF-8")));
        // The property is set before the activity is built, and the first test checks that the
        // request did reach this server.
        System.setProperty("api.forecast.url", server.url("/").toString());

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Polls for up to 500 rounds of 20 ms, about 10 s, until the sky text view exists. It
        // returns the activity even at the limit, and the callers' assertions then fail.
        for (int i = 0; i < 500 && activity.findViewById(R.id.conditions_sky_text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void showsConditionsAndDailyForecastOfTheLocation() throws Exception {
        WeatherActivity activity = showWeatherPage();

        assertEquals("PARTLY CLOUDY", ((TextView) activity.findViewById(R.id.conditions_sky_text)).getText().toString());
        // The first recorded request's path carries the configured latitude, 33.749.
        assertTrue(server.takeRequest().getPath().contains("33.749"));
        RecyclerView days = activity.findViewById(R.id.daily_list);
        // This forecast response yields two daily rows.
        assertEquals(2, days.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.error_text).getVisibility());
    }

    @Test
    public void alertOpensItsDetailPage() throws Exception {
        WeatherActivity activity = showWeatherPage();
        // The clickable row is two levels above the alert text view.
        View alertRow = (View) activity.findViewById(R.id.alert_text).getParent().getParent();
        alertRow.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SevereWeatherAlertActivity.class.getName(), next.getComponent().getClassName());
        SevereWeatherAlertActivity alerts = Robolectric.buildActivity(SevereWeatherAlertActivity.class, next).setup().get();
        // Only idles the looper, for at most 100 rounds, until the headline view exists.
        for (int i = 0; i < 100 && alerts.findViewById(R.id.alert_headline_text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Severe Thunderstorm Warning", ((TextView) alerts.findViewById(R.id.alert_headline_text)).getText().toString());
    }

    @Test
    public void wdtPageWithoutCurrentConditionsShowsTheError() throws Exception {
        // The wdt provider reads conditions and alerts from two separate properties. Both point at
        // ContentServer's weather/wdt/ path.
        installWeatherConfig("wdt");
        ContentServer.start(0);
        String wdt = ContentServer.getBaseUrl() + "weather/wdt/";
        System.setProperty("api.conditions.url", wdt);
        System.setProperty("api.alerts.url", wdt);

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Polls for at most 250 rounds of 20 ms, about 5 s, until the error text becomes visible.
        for (int i = 0; i < 250 && activity.findViewById(R.id.error_text).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // WDT's answer names only the city (no current observation), so the page shows its error text
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_text).getVisibility());
    }
}
