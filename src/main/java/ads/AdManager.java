package ads;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.model.config.Advertising;

/**
 * Interstitial ads: counts the attempts of the screens that may show one (interstitialAd.triggerEvent/adFrequency).
 * Loading and showing them needs the Google Mobile Ads SDK, which is not part of this build.
 */
public final class AdManager {
    private static AdManager instance;

    private final Context context;
    private Advertising advertising;
    private String contentUrl;
    private int attempts;

    private AdManager(Context context, Advertising advertising) {
        this.context = context.getApplicationContext();
        this.advertising = advertising;
    }

    public static synchronized AdManager getInstance(Context context, Advertising advertising) {
        if (instance == null) {
            instance = new AdManager(context, advertising);
        } else {
            instance.advertising = advertising;
        }
        return instance;
    }

    public void prefetchAd(Activity activity, String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void prepareInterstitialAds(Activity activity, String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void attemptInterstitialAd(Activity activity, int trigger) {
        attemptInterstitialAd(activity, trigger, contentUrl);
    }

    public void attemptInterstitialAd(Activity activity, int trigger, String contentUrl) {
        this.contentUrl = contentUrl;
        attempts++;
    }

}
