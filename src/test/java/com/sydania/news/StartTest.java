package com.sydania.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.res.ViewIds;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as Android does it: App, then the launcher activity of the manifest, until it opens the next screen.
 * (Runs once LauncherActivity is in the build: it waits for StoryActivity and OnBoardingActivity, see README.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String LAUNCHER = "com.sydania.news.activity.LauncherActivity";

    @Before
    public void launcherInBuild() {
        Assume.assumeTrue(StartExample.inBuild(LAUNCHER));
        App.setExist(false);
    }

    @Test
    public void shippedConfigStartsTheMainScreen() throws Exception {
        app.util.Prefs.setPref("new_user", false); // a new user with the shipped closings section gets onboarding first
        Intent next = StartExample.nextScreen(StartExample.launch());
        assertEquals("com.sydania.news.activity.FranklyNewsActivity", next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(StartExample.activityClass(next), next).setup().get();
        Toolbar toolbar = main.findViewById(ViewIds.toolbar);
        assertEquals(0xFF003366, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void configAskingForOnboardingStartsOnboarding() throws Exception {
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(("{\"customer\": {\"name\": \"demo\"}, \"sections\": [],"
                    + " \"firstTimeUserExperience\": [{\"name\": \"pushNotificationPrompt\"}]}").getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();

        Intent next = StartExample.nextScreen(StartExample.launch());
        assertEquals("com.sydania.news.activity.OnBoardingActivity", next.getComponent().getClassName());
    }
}
