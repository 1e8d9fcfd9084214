/*
 * Writes a generated app configuration to the private file "downloaded_app_config_demo.json",
 * reloads it locally, starts the app to its main screen, and checks which home page blocks and
 * screens appear. startApp splices the caller's subsections in before a fixed "Top Stories" list
 * fed from the local content server, and puts the rest string before the sections array, so each
 * test supplies only what differs. Before each test the server starts, the forecast URL property
 * is pointed at its weather path and the user is marked not new; afterwards the server stops and
 * the property is cleared.
 */
package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.widget.FranklyVideoView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.AppConfigManager;
import app.feed.VideoItem;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

/** The home page's video, closings and severe-weather blocks, and a search result with its image, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BlocksTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start(ContentServer.DEFAULT_PORT); // the platform client's closings
        // The forecast URL is built from the started server's base URL and cleared in stopServer
        // so it does not carry over into other tests.
        System.setProperty("api.forecast.url", ContentServer.getBaseUrl() + "weather/wsi/v1.0/forecast/");
        Prefs.setPref("new_user", false);
    }

    @After
    public void stopServer() {
        ContentServer.stop();
        System.clearProperty("api.forecast.url");
    }

    /** The main screen of a config with these home page sections (and the rest of the config). */
    private Activity startApp(String subsections, String rest, String shown) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file. The subsections string
        // is pasted directly before the Top Stories object, so when it is not empty it must end
        // with a comma. The rest string sits before "sections" and likewise ends with a comma; an
        // empty rest leaves just the customer and sections.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"demo\", \"affiliateId\": 1}, " + rest + " \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\","
                    + " \"subsections\": [" + subsections + "{\"title\": \"Top Stories\", \"layoutType\": \"itemVerticalList\","
                    + " \"displayCount\": 5, \"feeds\": [{\"feedUrl\": \"" + ContentServer.getBaseUrl() + "feeds/home.rss\"}]}]}]}").getBytes("UTF-8"));
        }
        // Loads the file just written, so the launch below reads this configuration.
        AppConfigManager.getInstance().initializeLocally();
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
        assertTrue(StartExample.shows(main, shown));
        return main;
    }

    @Test
    public void homePageShowsItsVideoBlock() throws Exception {
        Activity main = startApp("{\"title\": \"Video\", \"layoutType\": \"videoBlock\", \"video\": {\"feed\": {\"feedUrl\": \""
                + ContentServer.getBaseUrl() + "feeds/video.json\"}}},", "", "Council approves budget");
        RecyclerView list = main.findViewById(ViewIds.recyclerView);
        // The video view is found by id only after the list has bound its rows, which row brings
        // about.
        StartExample.row(list, "Council approves budget"); // all rows laid out
        FranklyVideoView video = list.findViewById(ViewIds.videoView);
        assertEquals("Morning forecast", ((VideoItem) video.getTag()).getTitle());
    }

    /** The "Updated" line of a fetch at this time, to the minute, as in "Updated Friday, DEC 11 at 5:39 AM". */
    private static String updatedAt(long time) {
        // Formats a date such as "Friday, Dec 11 at 5:39 AM". The comma is at 6, so substring(6,
        // 11) is ", Dec", uppercased to ", DEC", and the remainder " 11 at 5:39 AM" follows,
        // giving "Updated Friday, DEC 11 at 5:39 AM". The five-character slice assumes the default
        // locale's month abbreviation has three letters.
        String date = new SimpleDateFormat("EEEE, MMM d' at 'h:mm a", Locale.getDefault()).format(new Date(time));
        int comma = date.indexOf(',');
        return "Updated " + date.substring(0, comma) + date.substring(comma, comma + 5).toUpperCase() + date.substring(comma + 5);
    }

    @Test
    public void homePageShowsItsClosingsAndSevereWeatherBlocks() throws Exception {
        // The time is taken before startup. The assertion below accepts this minute or the minute
        // after startup, so a minute boundary crossed while starting does not fail the test.
        long fetching = System.currentTimeMillis();
        Activity main = startApp("{\"title\": \"Closings\", \"layoutType\": \"closingsAlert\"},"
                + " {\"title\": \"Alerts\", \"layoutType\": \"severeWeatherAlert\"},",
                "\"currentConditionsProviders\": [{\"name\": \"wsi\"}], \"currentConditionsLocations\": [{\"name\": \"Atlanta\","
                + " \"centerPoint\": {\"latitude\": 33.749, \"longitude\": -84.388}}], \"weather\": {\"defaultProvider\": \"wsi\","
                + " \"blocks\": [{\"name\": \"severe-weather-alert\"}]},", "Central High School, Grace Church");
        assertTrue(StartExample.shows(main, main.getString(StringRes.closingsTitle)));
        assertTrue(StartExample.shows(main, main.getString(StringRes.weatherWarningTitle)));
        // findViewById returns the first timeText in the hierarchy, which is why the block order
        // matters.
        String updated = ((TextView) main.findViewById(ViewIds.timeText)).getText().toString(); // the closings block comes first
        // Passing updated as the message shows the actual text if neither expected line matches.
        assertTrue(updated, updated.equals(updatedAt(fetching)) || updated.equals(updatedAt(System.currentTimeMillis())));
    }

    @Test
    public void homePageShowsItsDailyForecastBlockInAConfigWithoutBrandColours() throws Exception {
        Activity main = startApp("{\"title\": \"Forecast\", \"layoutType\": \"WeatherDailyForecast\"},",
                "\"currentConditionsProviders\": [{\"name\": \"wsi\"}], \"currentConditionsLocations\": [{\"name\": \"Atlanta\","
                + " \"centerPoint\": {\"latitude\": 33.749, \"longitude\": -84.388}}], \"weather\": {\"defaultProvider\": \"wsi\", \"blocks\": [{\"name\": \"daily-forecasts\"}]},",
                "Council approves budget");
        // The title string takes the day count as its format argument.
        assertTrue(StartExample.shows(main, main.getString(StringRes.dailyForecastTitle, 2))); // the sample's two days
    }

    @Test
    public void searchResultWithAnImageShows() throws Exception {
        // An empty subsections string leaves only Top Stories on the home page. The search base
        // URL is pointed at the same home feed.
        Activity main = startApp("", "\"search\": {\"baseUrl\": \"" + ContentServer.getBaseUrl() + "feeds/home.rss\"},",
                "Council approves budget");
        StartExample.menuItem(main, "SEARCH").performClick();
        Intent next = StartExample.nextScreen(main);
        // setup takes the search screen through create, start and resume. newIntent then delivers
        // the ACTION_SEARCH intent to that running activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(StartExample.activityClass(next), next).setup();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "budget")); // the query as the search box submits it
        Activity search = controller.get();
        assertTrue(StartExample.shows(search, "Council approves budget"));
        RecyclerView results = search.findViewById(ViewIds.resultList);
        // Checks the image container of the first result row, which is the one holding the matched
        // story.
        assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(ViewIds.imageContainer).getVisibility());
    }
}
