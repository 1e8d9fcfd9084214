/*
 * Three Robolectric tests follow the app from an entry point to the screen it opens: an opened
 * push notification, the drawer's inbox item and the drawer's closings item. Each test starts a
 * screen with StartExample.startScreen, waits for the intent it fires with
 * StartExample.nextScreen, and checks the target class and extras. The inbox and closings tests
 * also wait, through StartExample.shows, for text fetched from ContentServer. App's static exist
 * flag is reset before each test, and the server is stopped after each test.
 */
package com.sydania.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.InboxActivity;
import com.sydania.news.activity.StoryActivity;
import com.squareup.picasso.PicassoProvider;
import com.urbanairship.messagecenter.Inbox;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.push.PushTest;
import app.res.R;
import app.util.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/** The screens a push, the inbox and the closings section open, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndClosingsTest {

    @Before
    public void launcherStartsTheApp() {
        App.setExist(false); // static: outlives the App of an earlier test
    }

    @After
    public void stopServer() {
        // Runs after every test, including the push test, which never starts the server, so each
        // test that needs one starts its own.
        ContentServer.stop();
    }

    @Test
    public void openedPushLandsOnItsStory() throws Exception {
        // The config names oneSignal as the default push provider and has no sections, so the open
        // handled below goes through that provider.
        PushTest.startWithPush("{\"customer\": {\"name\": \"demo\"}, \"sections\": [], \"pushBehavior\":"
                + " {\"defaultProvider\": \"oneSignal\", \"providers\": [{\"name\": \"oneSignal\", \"appId\": \"app\"}]}}");
        App.setExist(true); // the app runs
        String story = "http://localhost:8089/stories/1001.json";

        // The notification's data holds only story_url; the last assertion expects this URL to
        // arrive unchanged as the sole element of arg_story_urls.
        OneSignal.handleNotificationOpen(new OSNotification(new JSONObject().put("story_url", story)));

        // The open starts its screen from the application context, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Two hops: the screen opened by the push starts the next screen (main here), and that one
        // starts the story screen checked below; each nextScreen waits up to 15 s.
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.startScreen(launcher)));
        Intent storyScreen = StartExample.nextScreen(main);
        assertEquals(StoryActivity.class.getName(), storyScreen.getComponent().getClassName());
        assertArrayEquals(new String[] {story}, storyScreen.getStringArrayExtra("arg_story_urls"));
    }

    @Test
    public void inboxFromTheMenuListsMessagesNewestFirstAndOpensOne() throws Exception {
        // Port 0 lets the server take a free port, so every story URL below is built from
        // getBaseUrl.
        ContentServer.start(0);
        Robolectric.setupContentProvider(PicassoProvider.class); // as StartExample.launch() does
        PushTest.startWithPush(); // Urban Airship with its inbox
        String older = ContentServer.getBaseUrl() + "stories/1002.json";
        Bundle olderExtras = new Bundle();
        olderExtras.putString("story_url", older);
        Bundle newerExtras = new Bundle();
        newerExtras.putString("story_url", ContentServer.getBaseUrl() + "stories/1001.json");
        Inbox inbox = MessageCenter.shared().getInbox();
        long now = System.currentTimeMillis();
        // m-1 is 3 days old (3 × 86400000 = 259200000 ms) and points at story 1002; m-2 is one
        // hour old (3600000 ms) and points at 1001, so m-2 is the newer message.
        inbox.setMessages(Arrays.asList(new Message("m-1", "Bridge", now - 3 * 86400000L, olderExtras),
                new Message("m-2", "Budget", now - 3600000L, newerExtras)));

        // The main screen is started directly by class, without going through the launcher.
        Activity main = StartExample.startScreen(new Intent(RuntimeEnvironment.getApplication(), FranklyNewsActivity.class));
        // The counter matches the two messages set above.
        assertEquals("2", ((TextView) StartExample.menuItem(main, "INBOX").findViewById(R.id.counter)).getText().toString());
        StartExample.menuItem(main, "INBOX").performClick();
        Intent inboxScreen = StartExample.nextScreen(main);
        assertEquals(InboxActivity.class.getName(), inboxScreen.getComponent().getClassName());
        Activity inboxActivity = StartExample.startScreen(inboxScreen);

        // titles of the fetched stories once loaded, newest first
        assertTrue(StartExample.shows(inboxActivity, "New bridge opens to traffic"));
        // Waiting for both titles first means the row scan below sees rows that are already filled
        // in.
        assertTrue(StartExample.shows(inboxActivity, "Council approves budget"));
        RecyclerView list = inboxActivity.findViewById(R.id.inboxList);
        List<String> titles = new ArrayList<>();
        View olderRow = null;
        // Rows without a titleText view are skipped. olderRow ends as the last titled row, which
        // in newest-first order is m-1's row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleText);
            if (title != null) {
                titles.add(title.getText().toString());
                olderRow = list.getChildAt(i);
            }
        }
        // Budget (story 1001, one hour old) comes before Bridge (story 1002, three days old), so
        // the list is newest first.
        assertEquals(Arrays.asList("Council approves budget", "New bridge opens to traffic"), titles);

        olderRow.performClick();
        Intent storyScreen = StartExample.nextScreen(inboxActivity);
        // Clicking the older row opens a story screen holding only that message's story URL.
        assertArrayEquals(new String[] {older}, storyScreen.getStringArrayExtra("arg_story_urls"));
        // The inbox's first message must be read after the click; the list was set with m-1 first.
        assertTrue(inbox.getMessages().get(0).isRead());
    }

    @Test
    public void closingsFromTheMenuShowTheClosingsAndOpenTheirSettings() throws Exception {
        // The default port is used because the feeds come from the shipped config rather than from
        // URLs built here.
        ContentServer.start(ContentServer.DEFAULT_PORT); // the shipped config's "School Closings" section
        // A returning user lets the launcher go to the main screen in the single nextScreen hop on
        // the next line.
        Prefs.setPref("new_user", false);
        Activity main = StartExample.startScreen(StartExample.nextScreen(StartExample.launch()));

        // The drawer shows titles in capitals, so the item is looked up as SCHOOL CLOSINGS.
        StartExample.menuItem(main, "SCHOOL CLOSINGS").performClick();
        Activity closings = StartExample.startScreen(StartExample.nextScreen(main));
        assertTrue(StartExample.shows(closings, "Central High School"));

        // nothing followed yet: the list starts with the prompt to choose organisations
        closings.findViewById(R.id.closingSettingsButton).performClick();
        Intent settings = StartExample.nextScreen(closings);
        assertEquals(ClosingSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen lists organisations to follow, and Midtown Bakery must be among them
        // once they are loaded.
        assertTrue(StartExample.shows(StartExample.startScreen(settings), "Midtown Bakery"));
    }
}
