/*
 * Robolectric tests open reading screens by class name and check what each one shows: the story
 * pager's headline and web body, the slideshow opened from a story's media, the link hand-off and
 * the in-app web view, the video player's stream, and search. One ContentServer on a free port
 * serves stories, feeds and search data for the whole class. screen() resolves each class and
 * fails with an AssertionError naming it if it is not in the build. await() runs the main looper
 * so that background loads can post their results.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.PicassoProvider;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.VideoWrapper;

import app.config.AppConfigManager;
import app.feed.VideoItem;
import app.feed2.FeedParser;
import app.res.R;
import server.ContentServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Reading stories: the story pager and its pages, link and web hand-off, slideshow, video and search. The screens
 * are reached by class name: they come into the build together with BaseActivity (see excluded-sources.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class StoryReadingTest {

    /**
     * This prefix is used both for Class.forName and for intent component names.
     */
    private static final String PACKAGE = "com.sydania.news.activity.";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once per class on port 0, so every URL comes from getBaseUrl and
        // all tests share it.
        ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void setUp() {
        // This runs before each test, because Robolectric gives each test a new application.
        Robolectric.setupContentProvider(PicassoProvider.class); // as Android starts the library's provider
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(PACKAGE + name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build", e);
        }
    }

    private static Intent intent(String screen) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), PACKAGE + screen);
    }

    private static Activity open(Intent intent) {
        // The greedy ".*\\." strips everything up to the last dot, so
        // "com.sydania.news.activity.StoryActivity" and ".activity.StoryActivity" both become
        // "StoryActivity", which screen() prefixes again.
        Class<? extends Activity> type = screen(intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        // visible() makes the window visible, so children get positions that shownPage can
        // compare.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Runs the main looper until the condition holds (background loads post their results there), up to 10 s. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give up to 10 s. A condition that is already true skips idling
        // entirely.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the last round, so a timeout fails with "timed
        // out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The page the pager shows, once its story is laid out. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            RecyclerView list = child.findViewById(R.id.list);
            // A page counts as shown only if its list has rows and its left edge equals the
            // pager's scroll offset: with pages 800 px wide, page 1 at left 800 matches a scrollX
            // of 800.
            if (list != null && list.getChildCount() > 0 && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    private static String shownHeadline(ViewPager pager) {
        View page = shownPage(pager);
        // The result stays null until both the page and its header exist, so await keeps polling.
        TextView header = page == null ? null : page.findViewById(R.id.header);
        return header == null ? null : header.getText().toString();
    }

    private Activity openStories() throws InterruptedException {
        String base = ContentServer.getBaseUrl();
        // Two stories are opened, starting at index 0, so the first shown headline is 1001's.
        Activity activity = open(intent("StoryActivity").putExtra("arg_story_urls",
                new String[] {base + "stories/1001.json", base + "stories/1002.json"}).putExtra("arg_init_index", 0));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        await(() -> "Council approves budget".equals(shownHeadline(pager)));
        return activity;
    }

    @Test
    public void storyShowsItsHeadlineAndBodyAndSwipingShowsTheNext() throws Exception {
        Activity activity = openStories();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView story = shownPage(pager).findViewById(R.id.list);
        // The list is scrolled to its last position, and the test waits until a webView row exists
        // in it.
        story.scrollToPosition(story.getAdapter().getItemCount() - 1);
        await(() -> story.findViewById(R.id.webView) != null);
        WebView body = story.findViewById(R.id.webView);
        // The body arrives through loadDataWithBaseURL, and the test reads the data of the last
        // such call.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The council voted 7-2 to approve next year's budget."));
        // Nothing of the form {{...}} may be left in the HTML.
        assertTrue(html, !html.contains("{{"));

        // With smoothScroll false the pager jumps straight to page 1, and the test waits for the
        // second story's headline.
        pager.setCurrentItem(1, false);
        await(() -> "New bridge opens to traffic".equals(shownHeadline(pager)));
    }

    @Test
    public void storyImageOpensTheSlideshowWithItsImages() throws Exception {
        Activity activity = openStories();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        SlideshowView media = shownPage(pager).findViewById(R.id.slideshow);
        media.getViewPager().setCurrentItem(1); // the story's clip comes first, then its image
        media.performClick();

        Intent slideshow = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE + "ImageSlideShowActivity", slideshow.getComponent().getClassName());
        ArrayList<Parcelable> images = slideshow.getParcelableArrayListExtra("items");
        // The story has a clip and an image, yet only the image is handed to the slideshow.
        assertEquals(1, images.size());
        Activity gallery = open(slideshow);
        // With one image, the counter reads "1 of 1".
        assertEquals("1 of 1", ((TextView) gallery.findViewById(R.id.pageCounter)).getText().toString());
    }

    @Test
    public void linkIsHandedToAnotherAppAndTheInternalBrowserLoadsIt() {
        String link = ContentServer.getBaseUrl() + "stories/1001.json";
        // LinkActivity fires an ACTION_VIEW intent with the link and finishes itself.
        Activity hand = open(intent("LinkActivity").putExtra("arg_link", link).putExtra("arg_title", "Contact"));
        Intent view = shadowOf(hand).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertTrue(hand.isFinishing());

        Activity web = open(intent("WebActivity").putExtra("arg_title", "Web").putExtra("arg_link", link));
        // The web view is the first child of the fragment container.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.fragmentContainer)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void videoItemPlaysItsStream() throws Exception {
        // The local feed's second item must be a VideoItem, or the cast fails.
        VideoItem clip = (VideoItem) new FeedParser(ContentServer.getBaseUrl() + "feeds/local.json").parse().get(1);
        Activity player = open(intent("FranklyVideoActivity")
                .putExtra("arg_video_data", new VideoWrapper(clip)).putExtra("arg_video_screen_context", "category"));
        View videoView = player.findViewById(R.id.videoView);
        // The player is read from the view's private "player" field by reflection.
        Field field = videoView.getClass().getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer exo = (SimpleExoPlayer) field.get(videoView);
        // The player's current media item must be the URL that getMediaUrl(false) gives.
        assertEquals(clip.getMediaUrl(false), exo.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void searchFindsASampleStoryAndAnEmptySearchFindsNothing() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("downloaded_app_config_demo.json", 0)) {
            // The config holds only a search baseUrl, which points at the home feed.
            out.write(("{\"search\": {\"baseUrl\": \"" + ContentServer.getBaseUrl() + "feeds/home.rss\"}}").getBytes());
        }
        AppConfigManager.getInstance().initializeLocally();
        Intent find = intent("SearchArticleActivity").setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "bridge");
        // The controller is kept so that a second search can be delivered to the same activity
        // through newIntent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                screen("SearchArticleActivity"), find).setup().visible();
        Activity search = controller.get();
        RecyclerView results = search.findViewById(R.id.resultList);
        // The test waits until the adapter has items and at least one row is bound.
        await(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() > 0);
        // Exactly one story in the home feed matches "bridge".
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("New bridge opens to traffic",
                ((TextView) results.getChildAt(0).findViewById(R.id.headline)).getText().toString());

        // new Intent(find) keeps the action and component; only the query is replaced with "".
        controller.newIntent(new Intent(find).putExtra(SearchManager.QUERY, ""));
        TextView message = search.findViewById(R.id.searchMessage);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
        // An empty query clears the results and shows the no-results message.
        assertEquals(search.getString(R.string.noResultsMessage), message.getText().toString());
    }
}
