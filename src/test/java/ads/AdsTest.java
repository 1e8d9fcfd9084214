/*
 * Robolectric tests of interstitial and launch-sponsorship ads, run against the shipped
 * config.json with an advertising block added. Before each test the combined JSON is written as
 * the downloaded config for app id "demo", and AppConfigManager reloads it locally. The tests
 * therefore read advertising from the parsed config, not from the JSON string. Each test drives
 * AdManager or SplashAdManager and checks which activity is started or which DisplayResult comes
 * back.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

import app.config.AppConfigManager;
import app.io.IoUtils;
import app.util.Prefs;
import splash.SplashAdManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The interstitial fires on swipes, once every 2 attempts. The sponsorship has probability 0,
     * so only its time limits can make it show. The tests treat the 600 and 3600 limits and the 3
     * s showDuration as seconds. The ad key holds an {AD_TARGET} placeholder and the default
     * target is "news".
     */
    private static final String ADVERTISING = "{"
            + "\"adTargets\": [{\"type\": \"default\", \"target\": \"news\"}],"
            + "\"networks\": [{\"type\": \"dfp\", \"adNetworkKey\": \"/6499/demo/{AD_TARGET}\", \"adSplit\": 100}],"
            + "\"interstitialAd\": {\"triggerEvent\": \"swipe\", \"adFrequency\": 2},"
            + "\"launchSponsorship\": {\"triggerEvents\": [\"cold-launch\", \"foreground\"], \"showProbability\": 0,"
            + " \"showDuration\": 3, \"minTimeBetweenPresentation\": 600, \"maxTimeBetweenPresentation\": 3600,"
            + " \"image\": {\"position\": \"bottom\", \"sources\": [{\"url\": \"http://localhost:8089/images/story.png\", \"scale\": 1}]}}"
            + "}";

    /**
     * The parsed advertising block; the sponsorship tests change showProbability on it directly.
     */
    private Advertising advertising;

    /** The shipped config with interstitials and a launch sponsorship (which its own ads leave out), as a downloaded config. */
    @Before
    public void configWithAds() throws Exception {
        JSONObject config = new JSONObject(IoUtils.readString(App.getContext().getAssets().open("config.json")));
        config.put("advertising", new JSONObject(ADVERTISING));
        // Mode 0 is Context.MODE_PRIVATE, which overwrites the file from any earlier test.
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        // The local initialization reads the downloaded file just written, so the added
        // advertising block is what the managers see.
        AppConfigManager.getInstance().initializeLocally();
        advertising = AppConfigManager.getInstance().getAppConfig().advertising;
    }

    @Test
    public void interstitialShowsOnEveryAdFrequencyThAttemptOfItsTrigger() {
        AdManager manager = AdManager.getInstance(App.getContext(), advertising);
        manager.prepareInterstitialAds(null, "http://localhost:8089/story");
        // Runs the work that prepareInterstitialAds posted to the main looper before any attempt
        // is made.
        shadowOf(Looper.getMainLooper()).idle();

        // The tap is ignored, and the first swipe is attempt 1 of adFrequency 2, so no activity
        // starts yet.
        manager.attemptInterstitialAd(null, AdManager.TRIGGER_TAP); // not the configured trigger
        manager.attemptInterstitialAd(null, AdManager.TRIGGER_SWIPE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The second swipe reaches the frequency of 2, so the ad activity is launched.
        manager.attemptInterstitialAd(null, AdManager.TRIGGER_SWIPE);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void sponsorshipFollowsProbabilityAndTimeBetweenPresentations() {
        SplashAdManager splash = SplashAdManager.getInstance(advertising);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // never shown, probability 0
        assertEquals(SplashAdManager.DisplayResult.NONE, splash.displaySplashAd(activity, true));

        // last shown longer ago than maxTimeBetweenPresentation: shown whatever the probability, for showDuration
        Prefs.setPref("launch_sponsorship_last_shown", System.currentTimeMillis() - 7200_000L);
        // Shown 7200 s ago, which is past the 3600 s maximum, so the sponsorship shows even at
        // probability 0.
        assertEquals(SplashAdManager.DisplayResult.SPONSORSHIP, splash.displaySplashAd(activity, true));
        // Not done yet, because the 3 s showDuration has not passed.
        assertFalse(splash.isSplashAdDone(true));

        // within minTimeBetweenPresentation: not shown even at probability 100
        advertising.launchSponsorship.showProbability = 100;
        // The presentation just made counts as the latest one, which is within the 600 s minimum,
        // so nothing shows even at 100.
        assertEquals(SplashAdManager.DisplayResult.NONE, splash.displaySplashAd(activity, true));
    }

    @Test
    public void returnToForegroundRelaunchesTheLauncherInAdOnlyMode() {
        // At probability 100, the return to the foreground qualifies for a sponsorship.
        advertising.launchSponsorship.showProbability = 100;
        SplashAdManager.getInstance(advertising);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping, then starting again, plays the app leaving and returning to the
        // foreground, which is one of the configured trigger events.
        controller.pause().stop();
        controller.start();

        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.sydania.news.activity.LauncherActivity", relaunch.getComponent().getClassName());
        // Mode 2 is the ad-only launch; the default of 1 would be read only if the extra were
        // missing.
        assertEquals(2, relaunch.getIntExtra("launch_mode", 1));
    }
}
