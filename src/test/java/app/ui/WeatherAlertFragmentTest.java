package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sydania.news.core.model.weather.LatLng;

import app.res.Drawable2;
import app.res.R;
import app.weather.WsiWeatherParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherAlertFragmentTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private View show(FragmentActivity activity, String category) {
        WeatherAlertFragment fragment = WeatherAlertFragment.newInstance("33.749,-84.388", category);
        // commitNow builds the view at once so it can be returned. The category doubles as the
        // tag, so both fragments can sit in one activity.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, category).commitNow();
        return fragment.getView();
    }

    @Test
    public void showsTheLoadedAlertsOfOneCategory() throws Exception {
        // The stub forecast file is the body of the single request the parser sends.
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(Paths.get(
                "stubs/server/content/weather/wsi/v1.0/forecast/geolocation/33.749,-84.388")), StandardCharsets.UTF_8)));
        // The property is set only around the parse and cleared in finally, so it never leaks into
        // other tests, even when parsing throws.
        System.setProperty("api.forecast.url", server.url("/").toString());
        try {
            // Alerts are loaded before any fragment exists, and the fragments display what this
            // parse stored.
            new WsiWeatherParser(new LatLng(33.749, -84.388), false).parse(RuntimeEnvironment.getApplication(), "42");
        } finally {
            System.clearProperty("api.forecast.url");
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        LinearLayout advisories = show(activity, "advisory").findViewById(R.id.alert_list);
        assertEquals(1, advisories.getChildCount());
        View item = advisories.getChildAt(0);
        assertEquals("Heat Advisory", ((TextView) item.findViewById(R.id.alert_headline_text)).getText().toString());
        assertEquals("Heat Advisory for Orleans Parish from 11:00AM until 08:00PM",
                ((TextView) item.findViewById(R.id.alert_time_text)).getText().toString());
        assertEquals(Drawable2.alertHeat,
                shadowOf(((ImageView) item.findViewById(R.id.alert_icon)).getDrawable()).getCreatedFromResId());

        View watches = show(activity, "watch");
        // A category with no alerts leaves the list empty and shows the empty-state text instead.
        assertEquals(0, ((LinearLayout) watches.findViewById(R.id.alert_list)).getChildCount());
        assertEquals(View.VISIBLE, watches.findViewById(R.id.alert_empty_text).getVisibility());
    }
}
