package splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sydania.news.model.config.Advertising;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The launch sponsorship: on a cold launch (or return to the foreground), shown with advertising.launchSponsorship's
 * probability, for its showDuration seconds, with the image source that fits the screen density.
 */
public final class SplashAdManager {
    public enum DisplayResult {
        SPONSORSHIP,
        NONE
    }

    private static SplashAdManager instance;
    private static final Random random = new Random();

    private Advertising advertising;
    private long displayStart;
    private int durationMillis;

    private SplashAdManager(Advertising advertising) {
        this.advertising = advertising;
    }

    public static synchronized SplashAdManager getInstance(Advertising advertising) {
        if (instance == null) {
            instance = new SplashAdManager(advertising);
        } else {
            instance.advertising = advertising;
        }
        return instance;
    }

    public DisplayResult displaySplashAd(Activity activity, boolean coldLaunch) {
        Advertising.LaunchSponsorship sponsorship = advertising.launchSponsorship;
        if (sponsorship == null || sponsorship.image == null || sponsorship.triggerEvents == null) {
            return DisplayResult.NONE;
        }
        String trigger = coldLaunch ? Advertising.LaunchSponsorship.coldLaunchTrigger
                : Advertising.LaunchSponsorship.foregroundTrigger;
        if (!sponsorship.triggerEvents.contains(trigger) || random.nextInt(100) >= sponsorship.showProbability) {
            return DisplayResult.NONE;
        }
        displayStart = System.currentTimeMillis();
        durationMillis = sponsorship.showDuration * 1000;
        return DisplayResult.SPONSORSHIP;
    }

    public boolean isSplashAdDone(boolean splashAdShowing) {
        return !splashAdShowing || System.currentTimeMillis() - displayStart >= durationMillis;
    }

    /** Downloads the sponsorship image; called off the main thread. */
    public Bitmap readSponsorshipAdAsset() {
        Advertising.LaunchSponsorship sponsorship = advertising.launchSponsorship;
        if (sponsorship == null || sponsorship.image == null) {
            return null;
        }
        String url = pickSource(sponsorship.image.sources);
        if (url == null) {
            return null;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream stream = response.body().byteStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            Log.e("SplashAdManager", "Error reading the sponsorship image", e);
            return null;
        }
    }

    private static String pickSource(List<Advertising.LaunchSponsorship.LaunchImage.ImageSource> sources) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        int scale = Math.round(android.content.res.Resources.getSystem().getDisplayMetrics().density);
        Advertising.LaunchSponsorship.LaunchImage.ImageSource best = sources.get(0);
        for (Advertising.LaunchSponsorship.LaunchImage.ImageSource source : sources) {
            if (Math.abs(source.scale - scale) < Math.abs(best.scale - scale)) {
                best = source;
            }
        }
        return best.url;
    }
}
