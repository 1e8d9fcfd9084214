/*
 * Tests the city search of SearchLocationFragment. Before each test, api.frn_weather.url is
 * pointed at the MockWebServer rule and the fragment is shown in a new activity through
 * ClosingsTest.show. The first test serves an Atlanta cities reply, waits for two results and
 * picks the first one. It then checks that the pick is appended to the saved conditions locations
 * and that the activity finishes. The second test checks that a blank query empties the list
 * without sending a request.
 */
package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationFragmentTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private FragmentActivity activity;
    private SearchLocationFragment fragment;

    @Before
    public void setUp() {
        // The property is set before the fragment is shown.
        System.setProperty("api.frn_weather.url", server.url("/").toString());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = ClosingsTest.show(activity, new SearchLocationFragment());
    }

    @After
    public void clearUrl() {
        System.clearProperty("api.frn_weather.url");
    }

    @Test
    public void pickedCityIsAddedAndSaved() throws Exception {
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(
                Paths.get("stubs/server/content/weather/wsi/v1.0/cities/Atlanta")), "UTF-8")));
        fragment.searchLocation("Atlanta");
        ListView list = (ListView) fragment.getView();
        // Waits up to 10 s for the reply to fill the list with two cities.
        ClosingsTest.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The query goes to /cities/<name> and carries an affiliate-id parameter.
        assertTrue(server.takeRequest(1, TimeUnit.SECONDS).getPath().startsWith("/cities/Atlanta?affiliate-id="));

        // Passes the view, position 0 and id 0 to the list's item-click listener, as a tap on the
        // first city would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        List<ConditionsLocation> saved = AppConfig.getSavedConditionsLocations();
        // The new location is the last saved entry, and its name and description come from the
        // chosen city.
        assertEquals("Atlanta, GA", saved.get(saved.size() - 1).name);
        assertEquals("USGA0028", saved.get(saved.size() - 1).description);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySearchClearsTheListWithoutAsking() {
        // A query of only whitespace.
        fragment.searchLocation("  ");
        assertEquals(0, ((ListView) fragment.getView()).getAdapter().getCount());
        // No request reached the server.
        assertEquals(0, server.getRequestCount());
    }
}
