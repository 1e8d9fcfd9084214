package splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import app.util.Prefs;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The launch sponsorship (advertising.launchSponsorship): on a cold launch, or when the app returns to the
 * foreground, it is shown if that trigger is configured and not within minTimeBetweenPresentation seconds of the last
 * showing; after maxTimeBetweenPresentation seconds without one it is always shown, otherwise with showProbability
 * percent. It stays showDuration seconds. The image source that fits the screen density is cached on disk.
 */
public final class SplashAdManager {
    public enum DisplayResult {
        SPONSORSHIP,
        NONE
    }

    private static final String TAG = "SplashAdManager";
    private static final String LAST_SHOWN_PREF = "launch_sponsorship_last_shown";
    /** LauncherActivity's launch mode that only shows the sponsorship and finishes. */
    private static final int LAUNCH_MODE_AD_ONLY = 2;

    private static SplashAdManager instance;
    private static final Random random = new Random();

    private Advertising advertising;
    private long displayStart;
    private int durationMillis;

    private SplashAdManager(Advertising advertising) {
        this.advertising = advertising;
    }

    /**
     * There is only one instance; each call swaps in the given Advertising, so the latest config
     * is used.
     */
    public static synchronized SplashAdManager getInstance(Advertising advertising) {
        if (instance == null) {
            instance = new SplashAdManager(advertising);
        } else {
            instance.advertising = advertising;
        }
        return instance;
    }

    /**
     * Decides whether the sponsorship is shown now. On a cold launch the caller (LauncherActivity) shows it; on a
     * return to the foreground LauncherActivity is started in its ad-only launch mode.
     */
    public DisplayResult displaySplashAd(Activity activity, boolean coldLaunch) {
        Advertising.LaunchSponsorship sponsorship = advertising.launchSponsorship;
        // Without an image or a trigger list, nothing is shown.
        if (sponsorship == null || sponsorship.image == null || sponsorship.triggerEvents == null) {
            return DisplayResult.NONE;
        }
        String trigger = coldLaunch ? Advertising.LaunchSponsorship.coldLaunchTrigger
                : Advertising.LaunchSponsorship.foregroundTrigger;
        if (!sponsorship.triggerEvents.contains(trigger)) {
            return DisplayResult.NONE;
        }
        long now = System.currentTimeMillis();
        // 0 means never shown, which skips the minimum gap and never counts as overdue.
        long lastShown = Prefs.getPref(LAST_SHOWN_PREF, 0L);
        long sinceLast = now - lastShown;
        // The gaps are configured in seconds: minTimeBetweenPresentation 300 blocks a showing for
        // 300000 ms after the last one.
        if (lastShown > 0 && sinceLast < sponsorship.minTimeBetweenPresentation * 1000L) {
            return DisplayResult.NONE;
        }
        // maxTimeBetweenPresentation 0 or less turns off the forced showing.
        boolean overdue = lastShown > 0 && sponsorship.maxTimeBetweenPresentation > 0
                && sinceLast >= sponsorship.maxTimeBetweenPresentation * 1000L;
        // nextInt(100) gives 0 to 99, so showProbability 30 passes 30 draws in 100; 0 never passes
        // and 100 always does.
        if (!overdue && random.nextInt(100) >= sponsorship.showProbability) {
            return DisplayResult.NONE;
        }
        // The time is stored when the decision is made, so the gaps count from here and not from
        // the actual display.
        Prefs.setPref(LAST_SHOWN_PREF, now);
        displayStart = now;
        // showDuration in seconds: 5 gives 5000 ms for isSplashAdDone.
        durationMillis = sponsorship.showDuration * 1000;
        // On a return to the foreground the current activity is not the launcher, so the launcher
        // is started in ad-only mode to show the sponsorship.
        if (!coldLaunch) {
            activity.startActivity(new Intent().setClassName(activity, "com.sydania.news.activity.LauncherActivity")
                    .putExtra("launch_mode", LAUNCH_MODE_AD_ONLY));
        }
        return DisplayResult.SPONSORSHIP;
    }

    public boolean isSplashAdDone(boolean splashAdShowing) {
        // Not showing counts as done; otherwise it is done once durationMillis have passed since
        // displaySplashAd chose to show it.
        return !splashAdShowing || System.currentTimeMillis() - displayStart >= durationMillis;
    }

    /** The sponsorship image, from the disk cache or downloaded into it; called off the main thread. */
    public Bitmap readSponsorshipAdAsset() {
        Advertising.LaunchSponsorship sponsorship = advertising.launchSponsorship;
        if (sponsorship == null || sponsorship.image == null) {
            return null;
        }
        String url = pickSource(sponsorship.image.sources);
        if (url == null) {
            return null;
        }
        // The file is named by the URL's hash, so a different source URL is downloaded anew.
        File cached = new File(App.getContext().getCacheDir(), "launch_sponsorship_" + Integer.toHexString(url.hashCode()));
        if (!cached.exists()) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                try (OutputStream out = new FileOutputStream(cached)) {
                    out.write(response.body().bytes());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error reading the sponsorship image", e);
                // The file is removed after any failure so the next call downloads again instead
                // of decoding a partial file.
                cached.delete();
                return null;
            }
        }
        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(cached.getPath());
    }

    private static String pickSource(List<Advertising.LaunchSponsorship.LaunchImage.ImageSource> sources) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        // Density rounded to a whole scale: 2.625 gives 3.
        int scale = Math.round(android.content.res.Resources.getSystem().getDisplayMetrics().density);
        Advertising.LaunchSponsorship.LaunchImage.ImageSource best = sources.get(0);
        for (Advertising.LaunchSponsorship.LaunchImage.ImageSource source : sources) {
            // Strict < keeps the earlier source on a tie: at scale 2 with sources of scale 1 and
            // 3, the first one listed wins.
            if (Math.abs(source.scale - scale) < Math.abs(best.scale - scale)) {
                best = source;
            }
        }
        return best.url;
    }
}
