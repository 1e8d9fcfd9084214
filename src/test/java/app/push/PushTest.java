package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.sydania.news.App;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.model.config.AppConfig;
import com.urbanairship.UAirship;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.config.AppConfigManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * One provider, which is also the default. The two tags appear in onboarding in this order.
     * Two locations: the first is selected before the move test.
     */
    static final String CONFIG = "{\"customer\": {\"name\": \"demo\", \"affiliateId\": 1}, \"sections\": [],"
            + " \"pushBehavior\": {\"defaultProvider\": \"urbanAirship\", \"pushServices\": [\"severeWeather\"],"
            + "  \"providers\": [{\"name\": \"urbanAirship\", \"appKey\": \"key\", \"appSecret\": \"secret\", \"showInbox\": true}],"
            + "  \"pushSegmentationTags\": [{\"tag\": \"weather\", \"title\": \"Weather\"}, {\"tag\": \"sports\", \"title\": \"Sports\"}]},"
            + " \"currentConditionsLocations\": [{\"name\": \"Atlanta\", \"centerPoint\": {\"latitude\": 33.749, \"longitude\": -84.388}},"
            + "  {\"name\": \"Decatur\", \"centerPoint\": {\"latitude\": 33.77, \"longitude\": -84.29}}]}";

    @Rule
    public final MockWebServer server = new MockWebServer();

    /** The app as started with a config that has push (as App.onCreate configures it). */
    public static AppConfig startWithPush() throws Exception {
        return startWithPush(CONFIG);
    }

    public static AppConfig startWithPush(String configJson) throws Exception {
        // Mode 0 overwrites the config written by any earlier test.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(configJson.getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().updateRegionConfigsMap(new java.util.HashMap<>()); // outlives other tests' Apps
        AppConfigManager.getInstance().initializeLocally();
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        // Push is configured by hand here, since the test runner does not go through App.onCreate.
        PushProviderManager.getInstance(App.getContext()).configure(config.pushBehavior);
        return config;
    }

    @Before
    public void platformOnMockServer() {
        // Push preference calls go to the mock server for the whole test.
        System.setProperty("api.frankly_platform.url", server.url("/").toString());
    }

    @After
    public void clearUrl() {
        System.clearProperty("api.frankly_platform.url");
    }

    @Test
    public void tagsChosenInOnboardingReachThePushProvider() throws Exception {
        startWithPush();
        assertEquals("urbanAirship", PushProviderManager.getInstance(App.getContext()).getDefaultProvider().getId());
        // "sports" is already set before onboarding. The result below shows onboarding replaces
        // the tag set rather than adding to it.
        UAirship.shared().getPushManager().editTags().addTag("sports").apply();
        FragmentActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewGroup prompt = (ViewGroup) onboarding.getSupportFragmentManager()
                .findFragmentByTag("OnBoardingPushTagFragment").getView();

        ((CheckBox) prompt.getChildAt(2)).setChecked(true); // title, text, then "Weather" and "Sports"
        // Child 4 is the control after the two checkboxes; clicking it applies the choice.
        prompt.getChildAt(4).performClick();

        assertEquals(Collections.singleton("weather"), UAirship.shared().getPushManager().getTags());
    }

    @Test
    public void selectingALocationMovesTheSevereWeatherSubscription() throws Exception {
        AppConfig config = startWithPush();
        // One response each for the unsubscribe and the subscribe request, in that order.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));

        // as WeatherFragment.changeSelectedLocation does
        SevereWeatherPush.unSubscribeSevereWeatherPush(false);
        config.setSelectedLocation(config.currentConditionsLocations.get(1));
        SevereWeatherPush.subscribeSevereWeatherPush();

        // Each request is awaited for up to 5 seconds. takeRequest returns null on timeout, so a
        // missing request fails at the next line.
        RecordedRequest off = server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest on = server.takeRequest(5, TimeUnit.SECONDS);
        // The user id segment may be anything without a slash.
        assertTrue(off.getPath().matches("/api/users/[^/]+/preferences/weather"));
        assertEquals("{\"enabled\":false,\"location\":\"Atlanta\",\"latitude\":33.749,\"longitude\":-84.388}",
                off.getBody().readUtf8());
        assertEquals("{\"enabled\":true,\"location\":\"Decatur\",\"latitude\":33.77,\"longitude\":-84.29}",
                on.getBody().readUtf8());
        // The header value comes from the app's string resource, not from the config.
        assertEquals(App.getContext().getString(app.res.R.string.frn_affiliate_host), on.getHeader("x-frankly-affiliate-host"));
    }
}
