/*
 * Starts the app on the shipped configuration, or on one written to
 * "downloaded_app_config_demo.json" and reloaded, then clicks rows of the home list or of a
 * section tab. Each test checks the class of the screen each click starts and then starts that
 * screen itself. The field main holds the screen set by startApp and is what click reads, so
 * startApp must run first and later clicks still act on that main screen. The server starts before
 * and stops after each test.
 */
package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.widget.VideoWrapper;

import java.io.FileOutputStream;
import java.util.Arrays;

import app.config.AppConfigManager;
import app.res.ViewIds;
import app.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The home page's rows open their screens as the app opens them: a click on the row. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private Activity main;

    @Before
    public void startServer() throws Exception {
        ContentServer.start(ContentServer.DEFAULT_PORT); // the feeds of assets/config.json
        Prefs.setPref("new_user", false);
    }

    private void startApp(String shown) throws Exception {
        Intent next = StartExample.nextScreen(StartExample.launch());
        main = StartExample.startScreen(next);
        assertTrue(StartExample.shows(main, shown));
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** The screen a click on the home list's (or a section tab's) row with the text opens, started as Android starts it. */
    private Activity click(String text, String screen) throws Exception {
        // The home list is looked up under recyclerView; a screen without that id falls back to
        // the list id.
        RecyclerView list = main.findViewById(main.findViewById(ViewIds.recyclerView) != null ? ViewIds.recyclerView : ViewIds.list);
        StartExample.row(list, text).performClick();
        // Robolectric records the started intent instead of running it; the startScreen call at
        // the end runs it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydania.news.activity." + screen, next.getComponent().getClassName());
        // Only story screens are checked for the link list, which must name the two story JSON
        // links in list order.
        if (screen.equals("StoryActivity")) {
            String base = ContentServer.getBaseUrl(); // the stories of the list, without its clip
            assertEquals(Arrays.asList(base + "stories/1001.json", base + "stories/1002.json"),
                    next.getStringArrayListExtra("arg_story_link_list"));
        }
        return StartExample.startScreen(next);
    }

    @Test
    public void firstStoryOpensInTheStoryReader() throws Exception {
        startApp("Council approves budget");
        Activity reader = click("Council approves budget", "StoryActivity");
        assertTrue(StartExample.shows(reader, "Council approves budget"));

        ViewPager pager = reader.findViewById(ViewIds.viewPager); // the reader loads the section's next stories
        // Polls up to 100 times, sleeping 50 ms each time (about 5 s), until the pager has at
        // least 3 pages. Idling the main looper each round lets loaded results be posted; the loop
        // ends without an assertion.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // click reads main, not the reader, so this taps the second row of the home list, and the
        // link-list check inside click runs again for it.
        click("New bridge opens to traffic", "StoryActivity"); // the next story of the list opens with the list's stories too
    }

    @Test
    public void clipOpensInThePlayer() throws Exception {
        startApp("Council approves budget");
        Activity player = click("Storm footage", "FranklyVideoActivity");
        // The clip is read from the intent the player itself was started with.
        VideoWrapper clip = player.getIntent().getParcelableExtra("arg_video_data");
        assertEquals("Storm footage", clip.getTitle());
    }

    @Test
    public void blockHeaderOpensItsSectionWithItsStories() throws Exception {
        startApp("Council approves budget");
        assertTrue(StartExample.shows(click("Top Stories", "SectionActivity"), "New bridge opens to traffic"));
    }

    @Test
    public void categoryBlocksOpenByTheirTargetDisplay() throws Exception {
        String base = ContentServer.getBaseUrl();
        // Three categoryBlock subsections differ only in targetDisplay: "internalBrowser" opens
        // WebActivity, none opens SectionActivity, and "externalBrowser" opens LinkActivity, as
        // the clicks below expect.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"demo\"}, \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\","
                    + " \"subsections\": [{\"title\": \"Contact\", \"layoutType\": \"categoryBlock\","
                    + " \"targetDisplay\": \"internalBrowser\", \"feeds\": [{\"feedUrl\": \"" + base + "stories/1001.json\"}]},"
                    + " {\"title\": \"Sports\", \"layoutType\": \"categoryBlock\","
                    + " \"feeds\": [{\"feedUrl\": \"" + base + "feeds/sports.json\"}]},"
                    + " {\"title\": \"Tips\", \"layoutType\": \"categoryBlock\", \"targetDisplay\": \"externalBrowser\","
                    + " \"feeds\": [{\"feedUrl\": \"" + base + "stories/1002.json\"}]}]}]}").getBytes("UTF-8"));
        }
        // Reloads the written file before startApp, so the launch uses these three blocks.
        AppConfigManager.getInstance().initializeLocally();
        startApp("Sports");

        Activity web = click("Contact", "WebActivity");
        assertEquals(base + "stories/1001.json", web.getIntent().getStringExtra("arg_link"));
        assertTrue(StartExample.shows(click("Sports", "SectionActivity"), "Tigers win the title in overtime"));
        Activity link = click("Tips", "LinkActivity"); // hands the link to another app
        // LinkActivity starts another activity whose data string is the block's link.
        assertEquals(base + "stories/1002.json", shadowOf(link).getNextStartedActivity().getDataString());
    }

    @Test
    public void sectionTabsSubsectionHeaderOpensItsSubsectionsAsTabs() throws Exception {
        String feeds = ContentServer.getBaseUrl() + "feeds/";
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            // The News section has includeInPager true; it is the second tab, which getTabAt(1)
            // selects below.
            out.write(("{\"customer\": {\"name\": \"demo\"}, \"brandCustomization\": {}, \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\","
                    + " \"subsections\": [{\"title\": \"Top Stories\", \"layoutType\": \"itemVerticalList\", \"displayCount\": 5,"
                    + " \"feeds\": [{\"feedUrl\": \"" + feeds + "home.rss\"}]}]},"
                    + " {\"title\": \"News\", \"includeInPager\": true, \"subsections\": ["
                    + " {\"title\": \"Local\", \"displayCount\": 1, \"feeds\": [{\"feedUrl\": \"" + feeds + "local.json\"}]},"
                    + " {\"title\": \"Sports\", \"displayCount\": 1, \"feeds\": [{\"feedUrl\": \"" + feeds + "sports.json\"}]}]}]}").getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();
        startApp("Council approves budget");

        ((TabLayout) main.findViewById(ViewIds.frn_tabs)).getTabAt(1).select();
        assertTrue(StartExample.shows(main, "Sports")); // the tab's subsection headers
        TabLayout tabs = click("Sports", "SubSectionsActivity").findViewById(ViewIds.tabLayout);
        // The subsections screen must open with the clicked subsection's tab selected.
        assertEquals("Sports", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
