package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.util.Prefs;
import app.res.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/**
 * The start as Android does it: App, then the launcher activity of the manifest, until it opens the next screen.
 * (Runs once LauncherActivity is in the build: it waits for StoryActivity and OnBoardingActivity, see README.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The launcher is named by string; StartExample.launch() starts it by this name.
     */
    static final String LAUNCHER = "com.sydania.news.activity.LauncherActivity";

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void shippedConfigStartsTheMainScreenWithTheHomeStories() throws Exception {
        ContentServer.start(ContentServer.DEFAULT_PORT); // the feeds of assets/config.json
        Prefs.setPref("new_user", false); // a returning user: the first start goes through onboarding (closings)
        Intent next = StartExample.nextScreen(StartExample.launch());
        assertEquals("com.sydania.news.activity.FranklyNewsActivity", next.getComponent().getClassName());

        Activity main = StartExample.startScreen(next);
        Toolbar toolbar = main.findViewById(ViewIds.toolbar);
        // Opaque (alpha FF). The cast holds only while the toolbar's background is a
        // ColorDrawable.
        assertEquals(0xFF003366, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(StartExample.shows(main, "Council approves budget"));
    }

    @Test
    public void configAskingForOnboardingStartsOnboarding() throws Exception {
        // Written and loaded before the launch, so the launcher sees this config and its
        // onboarding step.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"demo\"}, \"sections\": [],"
                    + " \"firstTimeUserExperience\": [{\"name\": \"pushNotificationPrompt\"}]}").getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();

        Intent next = StartExample.nextScreen(StartExample.launch());
        assertEquals("com.sydania.news.activity.OnBoardingActivity", next.getComponent().getClassName());
    }
}
