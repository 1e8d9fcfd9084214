package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sydania.news.core.model.weather.ForecastProfile;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RssWeatherParserTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private static String item(String title, String description) {
        return "<item><title>" + title + "</title><description>" + description + "</description>"
                + "<wn:byline><wn:firstname>Ann</wn:firstname><wn:lastname>Lee</wn:lastname></wn:byline>"
                + "<enclosure url=\"http://localhost/" + title.length() + ".jpg\"/></item>";
    }

    private ForecastProfile parse(String body, int code) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return new RssWeatherParser(server.url("/forecast.rss").toString()).parse().getTodayForecast();
    }

    @Test
    public void readsOnlyTheTodaysForecastItem() throws Exception {
        ForecastProfile profile = parse("<rss xmlns:wn=\"http://www.worldnow.com\"><channel>"
                + item("Weekend outlook", "Rain") + item("Today's Forecast", "Sunny and warm")
                + "</channel></rss>", 200);
        assertEquals("Sunny and warm", profile.getDescription());
        assertEquals("Ann Lee", profile.getName());
        assertEquals("http://localhost/16.jpg", profile.getImageUrl());
    }

    @Test
    public void anErrorAnswerLeavesTheForecastEmpty() throws Exception {
        assertNull(parse("gone", 404).getDescription());
    }
}
