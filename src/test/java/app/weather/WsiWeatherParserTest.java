/*
 * Drives WsiWeatherParser against a MockWebServer that replays saved forecast XML from the stubs
 * directory. Before each test a system property is pointed at the server so the parser's requests
 * reach it, and the property is cleared afterwards so later tests do not see it. The tests check
 * the request path built from the location, locale and affiliate id, and the fields of the parsed
 * report. They also check which loads land in the static forecast cache, keyed by the coordinate
 * text, that error answers give null, and that malformed XML throws.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsiWeatherParserTest {

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so each test
     * begins with an empty response queue.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() {
        System.setProperty("api.forecast.url", server.url("/v1.0/forecast/").toString());
    }

    @After
    public void clearProperty() {
        System.clearProperty("api.forecast.url");
    }

    /**
     * Queues one response whose body is the named sample file read as UTF-8; the path is relative
     * to the working directory, so the tests must run from the directory that holds stubs/.
     */
    private void answer(String sample) throws Exception {
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(
                Paths.get("stubs/server/content/weather/wsi/v1.0/forecast/" + sample)), StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheForecastOfACoordinateAndCachesIt() throws Exception {
        answer("geolocation/33.749,-84.388");
        WeatherReport report = new WsiWeatherParser(new LatLng(33.749, -84.388), false)
                .parse(RuntimeEnvironment.getApplication(), "en", "42");

        // The coordinate follows geolocation/ in the path; the third parse argument becomes
        // affiliate-id and the second becomes locale.
        assertEquals("/v1.0/forecast/geolocation/33.749,-84.388?affiliate-id=42&locale=en", server.takeRequest().getPath());
        assertEquals("Atlanta", report.getCity().getName());
        assertEquals(72, report.getCurrentObservation().getTemperatureF());
        // Gust speed comes back as text, not as a number.
        assertEquals("12", report.getCurrentObservation().getWindGustSpeedMph());
        assertEquals(2, report.getDailyForecasts().size());
        assertEquals(61, report.getTodayForecast().getLowTemperatureF());
        assertEquals(84, report.getDailyForecasts().get(1).getHighTemperatureF());
        assertEquals(2, report.getHourForecasts().size());
        assertEquals(76, report.getHourForecasts().get(1).getTemperatureF());
        List<WeatherAlert> alerts = report.getWeatherAlerts();
        assertEquals("warning", alerts.get(0).getCategory());
        // Each alert keeps the leading space of its county suffix, so the suffix can be appended
        // straight after a name.
        assertEquals(" County", alerts.get(0).getCountySuffix());
        assertEquals("advisory", alerts.get(1).getCategory());
        assertEquals(" Parish", alerts.get(1).getCountySuffix());
        // assertSame shows the cache holds the very report returned, keyed by the coordinate
        // written as lat,lng.
        assertSame(report, WsiWeatherParser.getWeatherForecast("33.749,-84.388"));
    }

    @Test
    public void theToolbarLoadStopsAfterTheCurrentObservationAndIsNotCached() throws Exception {
        answer("geolocation/33.749,-84.388");
        // The server answers with the Atlanta sample whatever coordinate is asked for; true marks
        // the toolbar load, and this two-argument parse sends no locale.
        WeatherReport report = new WsiWeatherParser(new LatLng(1.5, 2.5), true)
                .parse(RuntimeEnvironment.getApplication(), "42");

        assertEquals(22, report.getCurrentObservation().getTemperatureC());
        // The toolbar load stops after the current observation, so daily forecasts and alerts are
        // empty lists rather than null.
        assertEquals(0, report.getDailyForecasts().size());
        assertEquals(0, report.getWeatherAlerts().size());
        // A toolbar load is not stored under its coordinate.
        assertNull(WsiWeatherParser.getWeatherForecast("1.5,2.5"));
    }

    @Test
    public void anErrorAnswerGivesNoReport() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 yields null rather than an exception; a zip code string is sent under zipcode/,
        // and without a locale argument only affiliate-id is in the query.
        assertNull(new WsiWeatherParser("30303", true).parse(RuntimeEnvironment.getApplication(), "42"));
        assertEquals("/v1.0/forecast/zipcode/30303?affiliate-id=42", server.takeRequest().getPath());
    }

    @Test
    public void anErrorAnswerKeepsTheCachedForecast() throws Exception {
        answer("geolocation/33.749,-84.388");
        WeatherReport cached = new WsiWeatherParser(new LatLng(33.749, -84.388), false)
                .parse(RuntimeEnvironment.getApplication(), "en", "42");
        server.enqueue(new MockResponse().setResponseCode(500));
        // The second load asks for the same coordinate and gets a 500, so it returns null but the
        // report cached by the first load stays.
        assertNull(new WsiWeatherParser(new LatLng(33.749, -84.388), false).parse(RuntimeEnvironment.getApplication(), "en", "42"));
        assertSame(cached, WsiWeatherParser.getWeatherForecast("33.749,-84.388"));
    }

    @Test
    public void aMalformedAnswerThrows() {
        // The body stops inside an unfinished Day element, so the pull parser fails and its
        // exception reaches the caller of parse unwrapped.
        server.enqueue(new MockResponse().setBody("<WeatherResponse><City Id=\"ATL\" Name=\"Atlanta\"/><Day"));
        assertThrows(XmlPullParserException.class,
                () -> new WsiWeatherParser("Atlanta", false).parse(RuntimeEnvironment.getApplication(), "42"));
    }
}
