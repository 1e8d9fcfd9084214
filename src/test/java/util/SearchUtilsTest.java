/*
 * Tests article search against a local content server that is started once for the whole class.
 * Each test writes a search config that points at one feed path on that server and reloads the app
 * config. It then checks either the results of a keyword search or that the search throws
 * IOException.
 */
package util;

import static org.junit.Assert.assertEquals;

import app.config.AppConfigManager;
import app.feed.ContentType;
import server.ContentServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * The argument is pasted raw as the value of "search", so it must itself be valid JSON. Mode 0
     * is private mode, so each call replaces the whole file before the config is reloaded.
     */
    private static void configureSearch(String search) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"search\": " + search + "}").getBytes());
        }
        AppConfigManager.getInstance().initializeLocally();
    }

    @Test
    public void findsTheSampleStoriesWithTheKeyword() throws Exception {
        configureSearch("{\"baseUrl\": \"" + ContentServer.getBaseUrl() + "feeds/home.rss\"}");

        // The keyword is capitalised but the expected headline is lower case, so this test expects
        // matching to ignore case; exactly one story in the feed should match.
        List<SearchUtils.Result> results = SearchUtils.searchArticle(RuntimeEnvironment.getApplication(), "Bridge");

        assertEquals(1, results.size());
        assertEquals("New bridge opens to traffic", results.get(0).getHeadline());
        assertEquals("1002", results.get(0).getNewsItemId());
        assertEquals(ContentType.ARTICLE, results.get(0).getContentType());
    }

    @Test(expected = IOException.class)
    public void failsWhenTheEndpointDoesNotAnswerAFeed() throws Exception {
        configureSearch("{\"baseUrl\": \"" + ContentServer.getBaseUrl() + "search/none.rss\"}");

        SearchUtils.searchArticle(RuntimeEnvironment.getApplication(), "bridge");
    }
}
