package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sydania.news.App;
import com.sydania.news.StartExample;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.res.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ContentServer;

/** A story page shows the recommendations of the config's provider under the article; a click opens the item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the whole story page is in view, its recommendations too
public class RecommendationsTest {

    @Before
    public void startServer() throws Exception {
        // The expected links in the tests name a fixed host and port, so this server runs on
        // DEFAULT_PORT rather than on any free port.
        ContentServer.start(ContentServer.DEFAULT_PORT); // the links and thumbnails of the sample answers
    }

    @After
    public void stopServer() {
        ContentServer.stop();
        // The API URL is cleared after every test, so the other provider's test and later tests do
        // not read this base.
        System.clearProperty("api.dynamic.url");
    }

    /** Opens the home list's first story with the provider as the config's default and clicks the recommended item. */
    private void recommendationOpens(String provider, String title, String link) throws Exception {
        String base = ContentServer.getBaseUrl();
        // The lower-cased provider name becomes the path: "revContent" gives base + "revcontent/".
        System.setProperty("api.dynamic.url", base + provider.toLowerCase() + "/"); // the provider's API, served locally
        // Mode 0 (MODE_PRIVATE) replaces any earlier file of this name. The app id "demo" must
        // match the file that initializeLocally reads.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"demo\"}, \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\","
                    + " \"subsections\": [{\"title\": \"Top Stories\", \"layoutType\": \"itemVerticalList\", \"displayCount\": 5,"
                    + " \"feeds\": [{\"feedUrl\": \"" + base + "feeds/home.rss\"}]}]}],"
                    + " \"recommendation\": {\"defaultProvider\": \"" + provider + "\", \"providers\": ["
                    + "{\"name\": \"taboola\", \"publisherId\": \"sydania-demo\", \"apiKey\": \"demo-key\"},"
                    + " {\"name\": \"revContent\", \"publisherId\": \"4242\", \"apiKey\": \"demo-key\", \"widgetId\": \"77\","
                    + " \"domain\": \"sydania.example\"}]}}").getBytes("UTF-8"));
        }
        // The order matters: the file is written first, then the config is read, then App is
        // initialised from it.
        AppConfigManager.getInstance().initializeLocally();
        ((App) RuntimeEnvironment.getApplication()).initialize(); // as App.onCreate does with this config
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));
        assertTrue(StartExample.shows(main, "Council approves budget"));
        StartExample.row(main.findViewById(ViewIds.recyclerView), "Council approves budget").performClick();
        Activity story = StartExample.startScreen(StartExample.nextScreen(main));
        assertTrue(StartExample.shows(story, "Council approves budget"));
        WebView body = story.findViewById(ViewIds.webView);
        shadowOf(body).getWebChromeClient().onProgressChanged(body, 100); // the article's page has loaded

        assertTrue(StartExample.shows(story, title));
        ((View) StartExample.find(story.getWindow().getDecorView(), title).getParent().getParent()).performClick();
        Intent web = shadowOf(story).getNextStartedActivity(); // no Custom Tabs browser: the app's own
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("arg_link"));
    }

    @Test
    public void taboolaItemsShowUnderTheStoryAndAClickOpensTheItem() throws Exception {
        // The provider string is used both as the config's defaultProvider and as the API path.
        recommendationOpens("taboola", "Ten parks to visit this summer", "http://localhost:8089/stories/1001.json");
    }

    @Test
    public void revContentItemsShowUnderTheStoryAndAClickOpensTheItem() throws Exception {
        recommendationOpens("revContent", "Five recipes for a rainy day", "http://localhost:8089/stories/1002.json");
    }
}
