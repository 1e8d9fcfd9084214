package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WdtWeatherParserTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final List<Object> delivered = new CopyOnWriteArrayList<>();

    @Before
    public void pointAtServer() {
        System.setProperty("api.alerts.url", server.url("/wdt/").toString());
        System.setProperty("api.conditions.url", server.url("/wdt/").toString());
    }

    @After
    public void clearProperties() {
        System.clearProperty("api.alerts.url");
        System.clearProperty("api.conditions.url");
    }

    private static MockResponse sample(String path) throws Exception {
        return new MockResponse().setBody(new String(Files.readAllBytes(
                Paths.get("stubs/server/content/weather/wdt/feeds/" + path)), StandardCharsets.UTF_8));
    }

    // Conditions answer at once, alerts later: the report must still be delivered once, with the alerts.
    private void parse(LatLng location, final MockResponse conditions, final MockResponse alerts) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("mega.php") ? conditions : alerts.setBodyDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        new WdtWeatherParser(RuntimeEnvironment.getApplication(), location, "app-id", "app-key").parse(
                new WdtWeatherParser.ParseCallback() {
                    @Override
                    public void onParsed(WeatherReport weatherForecast) {
                        delivered.add(weatherForecast);
                    }

                    @Override
                    public void onError() {
                        delivered.add("error");
                    }
                });
        String key = location.latitude + "," + location.longitude;
        for (int i = 0; i < 300 && (delivered.isEmpty() || WdtWeatherParser.getWeatherAlerts(key) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle(); // the callbacks run on the main thread
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversConditionsWithTheirAlertsOnce() throws Exception {
        parse(new LatLng(33.749, -84.388), sample("api/mega.php"), sample("frankly/watchesWarnings2Xml.php"));

        assertEquals(1, delivered.size());
        WeatherReport report = (WeatherReport) delivered.get(0);
        assertEquals("Atlanta", report.getCity().getName());
        List<WeatherAlert> alerts = report.getWeatherAlerts();
        assertEquals("Severe Thunderstorm Warning", alerts.get(0).getHeadline());
        assertEquals("warning", alerts.get(0).getCategory());
        assertEquals("Fulton", alerts.get(0).getCountyName());
        assertEquals("Areal Flood Watch", alerts.get(1).getHeadline());
        assertSame(alerts, WdtWeatherParser.getWeatherAlerts("33.749,-84.388"));
        RecordedRequest first = server.takeRequest();
        RecordedRequest conditions = first.getPath().contains("mega.php") ? first : server.takeRequest();
        assertEquals("/wdt/feeds/api/mega.php?LAT=33.749&LON=-84.388&FORMAT=json&UNITS=us", conditions.getPath());
        assertEquals("app-id", conditions.getHeader("app_id"));
        assertEquals("app-key", conditions.getHeader("app_key"));
    }

    @Test
    public void aFailedConditionsCallAndMalformedAlertsGiveAnErrorAndNoAlerts() throws Exception {
        parse(new LatLng(40.7, -74.0), new MockResponse().setResponseCode(500),
                new MockResponse().setBody("<document><active_wwa><code>SVW</code></active_wwa></document>"));

        assertEquals(1, delivered.size());
        assertEquals("error", delivered.get(0));
        assertTrue(WdtWeatherParser.getWeatherAlerts("40.7,-74.0").isEmpty());
    }
}
