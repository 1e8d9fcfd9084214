package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.res.ViewIds;
import app.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The home page's rows open their screens as the app opens them: a click on the row. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private Activity main;

    @Before
    public void startApp() throws Exception {
        App.setExist(false); // each test starts the app anew
        ContentServer.start(ContentServer.DEFAULT_PORT); // the feeds of assets/config.json
        Prefs.setPref("new_user", false);
        Intent next = StartExample.nextScreen(StartExample.launch());
        main = Robolectric.buildActivity(StartExample.activityClass(next), next).setup().visible().get();
        assertTrue(StartExample.shows(main, "Council approves budget"));
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** The screen a click on the home list's row opens, started as Android starts it. */
    private Activity click(int row, String screen) throws Exception {
        RecyclerView list = main.findViewById(ViewIds.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydania.news.activity." + screen, next.getComponent().getClassName());
        if (screen.equals("StoryActivity")) {
            String base = ContentServer.getBaseUrl(); // the stories of the list, without its clip
            assertEquals(Arrays.asList(base + "stories/1001.json", base + "stories/1002.json"),
                    next.getStringArrayListExtra("arg_story_link_list"));
        }
        return Robolectric.buildActivity(StartExample.activityClass(next), next).setup().visible().get();
    }

    @Test
    public void firstStoryOpensInTheStoryReader() throws Exception {
        assertTrue(StartExample.shows(click(1, "StoryActivity"), "Council approves budget"));
    }

    @Test
    public void blockHeaderOpensItsSectionWithItsStories() throws Exception {
        assertTrue(StartExample.shows(click(0, "SectionActivity"), "New bridge opens to traffic"));
    }
}
