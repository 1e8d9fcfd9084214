/*
 * Robolectric tests of FeedParser on RSS and JSON feeds. ContentServer, started once for the class
 * on a free port, serves fixture feeds by path. A MockWebServer rule answers each parse of an
 * inline body with one queued response. The tests fix the result rules: a list of Article and
 * VideoItem objects for a good feed, an empty list for a feed without items, and null for a body
 * that is not a feed or a fetch that fails.
 */
package app.feed2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.feed.Article;
import app.feed.ContentItem;
import app.feed.VideoItem;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.ContentServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParserTest {

    /**
     * As a rule, the mock server is started fresh before each test and shut down after it.
     */
    @Rule
    public final MockWebServer mock = new MockWebServer();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port; getBaseUrl then gives the address actually bound.
        ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private static List<ContentItem> served(String path) {
        // parse() runs synchronously on the test thread and returns the items or null.
        return new FeedParser(ContentServer.getBaseUrl() + path).parse();
    }

    private List<ContentItem> answered(int code, String body) {
        // Queues exactly one response per call, which the parse that follows consumes.
        mock.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return new FeedParser(mock.url("/feed").toString()).parse();
    }

    @Test
    public void rssFeedGivesArticlesAndVideoClips() {
        List<ContentItem> items = served("feeds/home.rss");

        assertEquals(3, items.size()); // the item without a link is dropped
        Article story = (Article) items.get(0);
        assertEquals("Council approves budget", story.getTitle());
        assertEquals("story-1001", story.getGuid().getText());
        // getPublishedDate keeps the date text as written in the feed, while getUpdated gives
        // epoch milliseconds.
        assertEquals("Tue, 10 Dec 2024 21:39:00 GMT", story.getPublishedDate());
        assertEquals(1733868000000L, story.getUpdated().getTime());
        assertEquals("http://localhost:8089/images/story.png", story.getEnclosure().getUrl());
        // The enclosure and the thumbnail are read as separate images.
        assertEquals("http://localhost:8089/images/thumb.png", story.getThumbnail().getUrl());
        // a CMS image without a type becomes the enclosure; the summary is the description
        Article second = (Article) items.get(1);
        assertEquals("http://localhost:8089/images/story.png", second.getEnclosure().getUrl());
        assertEquals("Drivers crossed the river bridge for the first time on Tuesday.", second.getDescription());

        VideoItem clip = (VideoItem) items.get(2);
        assertEquals("Storm footage", clip.getTitle());
        // The HLS playlist serves as both the media URL and the link.
        assertEquals("http://localhost:8089/video/2002/index.m3u8", clip.getMediaUrl(true));
        assertEquals("http://localhost:8089/video/2002/index.m3u8", clip.getLink());
        // The closed-caption track is exposed as the media subtitle.
        assertEquals("http://localhost:8089/video/2002/cc.ttml", clip.getMediaSubtitle().getUrlString());
    }

    @Test
    public void jsonFeedGivesArticlesAndVideoItems() {
        List<ContentItem> items = served("feeds/local.json");

        assertEquals(2, items.size());
        Article story = (Article) items.get(0);
        assertEquals("Council approves budget", story.getTitle());
        assertEquals("1001", story.getStoryId());
        assertEquals(1733868000000L, story.getUpdated().getTime());
        // The story carries an embedded video clip, id 2002.
        assertTrue(story.getWnSurfaceable().containsVideoClip(true));
        assertEquals("2002", String.valueOf(story.getWnSurfaceable().getVideoClip(true).getId()));

        VideoItem clip = (VideoItem) items.get(1);
        assertEquals("Morning forecast", clip.getTitle());
        // no HLS: the mp4 nearest 2000 kbps on broadband, nearest 400 kbps (given in bps) otherwise
        assertEquals("http://localhost:8089/video/2003/1800.mp4", clip.getMediaUrl(true));
        // With broadband off, the 400 kbps file is picked.
        assertEquals("http://localhost:8089/video/2003/400.mp4", clip.getMediaUrl(false));
        // The subtitle language comes from the media group.
        assertEquals("en", clip.getMediaGroup().getMediaSubtitle().getLanguage());
    }

    @Test
    public void rssItemsWithoutLinksFallBackToTheSimpleReading() {
        List<ContentItem> items = answered(200, "<rss><channel><link>http://localhost/top</link>"
                + "<item><title>Only a title</title><url>http://localhost/a</url></item></channel></rss>");

        // The item has no link element, but its url element still becomes the link.
        assertEquals(1, items.size());
        assertEquals("Only a title", items.get(0).getTitle());
        assertEquals("http://localhost/a", items.get(0).getLink());
    }

    @Test
    public void emptyFeedsGiveNoItems() {
        // A channel without items gives an empty list, not null, in both the RSS and the JSON
        // form.
        assertTrue(answered(200, "<rss><channel><title>Top</title></channel></rss>").isEmpty());
        assertTrue(answered(200, "{\"rss\":{\"channel\":{\"title\":\"Top\"}}}").isEmpty());
    }

    @Test
    public void brokenFeedsGiveNull() {
        // An HTML page, a JSON item whose guid is a string instead of an object, plain text and a
        // missing fixture all give null.
        assertNull(answered(200, "<html><body>Maintenance</body></html>"));
        assertNull(answered(200, "{\"rss\":{\"channel\":{\"item\":{\"guid\":\"not-an-object\"}}}}"));
        assertNull(answered(200, "Service unavailable"));
        assertNull(served("feeds/missing.rss"));
    }
}
