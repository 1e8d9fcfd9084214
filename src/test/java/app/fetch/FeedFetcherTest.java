/*
 * Robolectric tests of FeedFetcher against the fixture ContentServer. submitFetchFeed and
 * submitFetchItem return futures, and the tests block on get() to read their results. The tests
 * cover paged feed fetches that build up in ItemCache under the section key, a null result for a
 * failed feed, and reuse of an item already loaded from the same link.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.feed.ContentItem;
import app.util.ItemCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ContentServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedFetcherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private static String url(String path) {
        return ContentServer.getBaseUrl() + path;
    }

    @Test
    public void pagesAreCachedAndAppendedPerSection() throws Exception {
        // The first call gives the first two of the feed's three items, and the appending call
        // gives the one that remains.
        List<ContentItem> first = FeedFetcher.submitFetchFeed("section-1", url("feeds/home.rss"), 2, 0, false).get();
        List<ContentItem> next = FeedFetcher.submitFetchFeed("section-1", url("feeds/home.rss"), 2, 3, true).get();

        assertEquals(2, first.size());
        assertEquals("Council approves budget", first.get(0).getTitle());
        assertEquals(1, next.size());
        assertEquals("Storm footage", next.get(0).getTitle());
        // The cache for the section holds both pages together, 2 + 1 items.
        assertEquals(3, ItemCache.getInstance().get("section-1").size());
    }

    @Test
    public void aFeedThatFailsGivesNull() throws Exception {
        // A failed fetch completes the future with null instead of throwing from get().
        assertNull(FeedFetcher.submitFetchFeed("section-2", url("feeds/missing.rss"), 5, 0, false).get());
    }

    @Test
    public void anItemIsLoadedOnceByItsLink() throws Exception {
        ContentItem item = FeedFetcher.submitFetchItem(null, url("stories/1002.json")).get();

        assertEquals("New bridge opens to traffic", item.getTitle());
        // The second fetch of the same link returns the very same instance, taken from the cache
        // instead of parsed again.
        assertSame(item, FeedFetcher.submitFetchItem(null, url("stories/1002.json")).get());
    }
}
