/*
 * Robolectric tests of the sub-section pager and of the SectionActivity path that leads into it.
 * The first test builds a parent section from JSON whose two subsections read feeds from a local
 * ContentServer. It opens SectionActivity, clicks the second subsection's header, then builds
 * SubSectionsActivity from the intent that click started. The second test loads a minimal
 * downloaded config that carries no colours and opens the pager directly. The third checks that a
 * section's next page of stories appears past its ad row. The tests that need ContentServer start
 * it themselves, and it is stopped after every test.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.sydania.news.App;
import com.sydania.news.StartExample;
import com.sydania.news.model.config.Section;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.res.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SubSectionsActivityTest {

    /**
     * Runs after each test, so a server started by one test does not stay up for the next one's
     * start(0).
     */
    @After
    public void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void subsectionHeaderOfASectionOpensOneTabEachOnTheClickedOne() throws Exception {
        // getBaseUrl is read only after start, so the feed URLs below point at whichever server
        // this call opened.
        ContentServer.start(0);
        // Registers Picasso's provider, which Picasso needs to get a context before the list rows
        // load their images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String feeds = ContentServer.getBaseUrl() + "feeds/";
        // Each subsection shows displayCount 1 story, so the section list holds four rows: Local's
        // header and story, then Sports' header and story.
        Section parent = new Gson().fromJson("{\"title\":\"News\",\"subsections\":["
                + "{\"title\":\"Local\",\"displayCount\":1,\"feeds\":[{\"feedUrl\":\"" + feeds + "local.json\"}]},"
                + "{\"title\":\"Sports\",\"displayCount\":1,\"feeds\":[{\"feedUrl\":\"" + feeds + "sports.json\"}]}]}",
                Section.class);
        for (Section subsection : parent.subsections) {
            subsection.postInitialize(); // as AppConfig does for the config's sections
        }

        Activity section = Robolectric.buildActivity(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), parent)).setup().visible().get();
        // Waiting for the Sports story first means the list has bound its rows, so the view holder
        // at position 2 exists when it is looked up.
        assertTrue(StartExample.shows(section, "Tigers win the title in overtime"));
        RecyclerView list = section.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // Local's header and story, then Sports'
        // Robolectric records the intent instead of launching it. The pager is then built from
        // this same intent, so it gets whatever parent and subsection the click put into it.
        Intent next = shadowOf(section).getNextStartedActivity();
        assertEquals(SubSectionsActivity.class.getName(), next.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SubSectionsActivity.class, next).setup().visible().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // There is one tab per subsection of the parent, and the selected tab is the header that
        // was clicked.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertTrue(StartExample.shows(activity, "Marathon route announced"));
    }

    @Test
    public void opensInAConfigWithoutBrandColours() throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier file. This config has a customer and
        // one homepage section but no colour entries.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write("{\"customer\": {\"name\": \"demo\"}, \"sections\": [{\"title\": \"Home\", \"type\": \"homepage\"}]}".getBytes("UTF-8"));
        }
        // The config is reloaded after the file is written, so the pager below runs under the
        // colourless config.
        AppConfigManager.getInstance().initializeLocally();
        Section parent = new Gson().fromJson("{\"title\":\"News\",\"subsections\":[{\"title\":\"Local\"},{\"title\":\"Sports\"}]}",
                Section.class);

        // Index 1 of the subsections is Sports, which becomes the tab that opens selected.
        Activity activity = Robolectric.buildActivity(SubSectionsActivity.class, SubSectionsActivity.newIntent(
                RuntimeEnvironment.getApplication(), parent, parent.subsections.get(1))).setup().visible().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The tab strip still shows when the config gives no brand colours.
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Sports", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void sectionPagesOnAfterItsStoriesNotItsAdRows() throws Exception {
        ContentServer.start(0);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // With perLoadCount 2, the first load brings two stories, and the third story has to come
        // from a further page.
        Section top = new Gson().fromJson("{\"title\":\"Top\",\"perLoadCount\":2,\"feeds\":[{\"feedUrl\":\""
                + ContentServer.getBaseUrl() + "feeds/home.rss\"}]}", Section.class);
        top.postInitialize();

        Activity section = Robolectric.buildActivity(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), top)).setup().visible().get();
        assertTrue(StartExample.shows(section, "New bridge opens to traffic")); // then the shipped config's native ad row
        RecyclerView list = section.findViewById(R.id.list);
        // Polls for at most 100 rounds of 50 ms, about 5 s, until the adapter holds four rows.
        // Each round idles the main looper so that posted results are delivered.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The third story only shows if scrolling past the ad row leads to the next page being
        // loaded.
        list.scrollToPosition(3); // past the ad row
        assertTrue(StartExample.shows(section, "Storm footage")); // the third story, on the next page
    }
}
