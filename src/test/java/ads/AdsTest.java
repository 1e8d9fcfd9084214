package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sydania.news.App;
import com.sydania.news.ads.banner.BorderAdUnit;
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

import app.admanager.AdClassifier;
import app.config.AppConfigManager;
import app.io.IoUtils;
import app.res.LayoutRes;
import app.util.Prefs;
import news.feed.adapter.NativeAdEnabledAdapter;
import splash.SplashAdManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ADVERTISING = "{"
            + "\"adTargets\": [{\"type\": \"default\", \"target\": \"news\"}],"
            + "\"networks\": [{\"type\": \"dfp\", \"adNetworkKey\": \"/6499/demo/{AD_TARGET}\", \"adSplit\": 100}],"
            + "\"bannerAd\": {},"
            + "\"interstitialAd\": {\"triggerEvent\": \"swipe\", \"adFrequency\": 2},"
            + "\"nativeAd\": {\"frequencyIndex\": 3},"
            + "\"launchSponsorship\": {\"triggerEvents\": [\"cold-launch\", \"foreground\"], \"showProbability\": 0,"
            + " \"showDuration\": 3, \"minTimeBetweenPresentation\": 600, \"maxTimeBetweenPresentation\": 3600,"
            + " \"image\": {\"position\": \"bottom\", \"sources\": [{\"url\": \"http://localhost:8089/images/story.png\", \"scale\": 1}]}}"
            + "}";

    private Advertising advertising;

    /** The shipped config with an advertising block, as a downloaded config that the app reads first. */
    @Before
    public void configWithAds() throws Exception {
        JSONObject config = new JSONObject(IoUtils.readString(App.getContext().getAssets().open("config.json")));
        config.put("advertising", new JSONObject(ADVERTISING));
        try (FileOutputStream out = App.getContext().openFileOutput("downloaded_app_config_demo.json", 0)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();
        advertising = AppConfigManager.getInstance().getAppConfig().advertising;
    }

    @Test
    public void bannerSlotShowsTheNetworkAdUnlessAdsAreTurnedOff() {
        BorderAdUnit banner = (BorderAdUnit) LayoutInflater.from(App.getContext()).inflate(LayoutRes.bannerAdUnit, null);
        banner.setAdBehavior(advertising);
        banner.reloadNetworkAd();
        assertEquals(1, banner.getChildCount());
        assertEquals("/6499/demo/news", ((PublisherAdView) banner.getChildAt(0)).getAdUnitId());

        Prefs.setPref("enable_ads", false);
        banner.reloadNetworkAd();
        assertEquals(0, banner.getChildCount());
    }

    /** The native ad row of a list (view type 100): without an ad from the network (no fill) it takes no room. */
    @Test
    public void nativeAdRowWithoutFillIsHidden() {
        AdClassifier.getInstance().initialize(advertising.nativeAd, "/6499/demo/native").loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        NativeAdEnabledAdapter adapter = new NativeAdEnabledAdapter(App.getContext()) {
            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 100;
            }
        };
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(App.getContext()), 100);
        row.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.getVisibility());
        assertEquals(0, row.itemView.getLayoutParams().height);
    }

    @Test
    public void interstitialShowsOnEveryAdFrequencyThAttemptOfItsTrigger() {
        AdManager manager = AdManager.getInstance(App.getContext(), advertising);
        manager.prepareInterstitialAds(null, "http://localhost:8089/story");
        shadowOf(Looper.getMainLooper()).idle();

        manager.attemptInterstitialAd(null, AdManager.TRIGGER_TAP); // not the configured trigger
        manager.attemptInterstitialAd(null, AdManager.TRIGGER_SWIPE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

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
        assertEquals(SplashAdManager.DisplayResult.SPONSORSHIP, splash.displaySplashAd(activity, true));
        assertFalse(splash.isSplashAdDone(true));

        // within minTimeBetweenPresentation: not shown even at probability 100
        advertising.launchSponsorship.showProbability = 100;
        assertEquals(SplashAdManager.DisplayResult.NONE, splash.displaySplashAd(activity, true));
    }

    @Test
    public void returnToForegroundRelaunchesTheLauncherInAdOnlyMode() {
        advertising.launchSponsorship.showProbability = 100;
        SplashAdManager.getInstance(advertising);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        controller.start();

        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.sydania.news.activity.LauncherActivity", relaunch.getComponent().getClassName());
        assertEquals(2, relaunch.getIntExtra("launch_mode", 1));
    }
}
