/*
 * Keeps at most one interstitial ad loaded or loading for the app and shows it on every
 * adFrequency-th counted trigger. prefetchAd builds the unit id from the session's ad network and
 * the config's target, then requests an ad. A failed load or a closed ad clears the field, and a
 * close also starts the next prefetch. attemptInterstitialAd counts only the triggers the config
 * accepts; when the count reaches a multiple of the frequency, it shows the ad if one is ready and
 * otherwise starts a load. Each getInstance call hands the shared instance the latest context and
 * config.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import com.sydania.news.model.config.Advertising;

import app.ads.AdNetworkProvider;
import app.analytics.AnalyticsTracker;

/**
 * Interstitial ads (advertising.interstitialAd): one is kept loaded; every adFrequency-th attempt of a trigger that
 * triggerEvent names ("swipe", "tap"; none named = both) shows it, and the next one is loaded when it closes.
 */
public final class AdManager {
    private static final String TAG = "AdManager";
    /** Triggers of attemptInterstitialAd: a swipe to the next page/section, a tap into a screen. */
    public static final int TRIGGER_SWIPE = 0;
    public static final int TRIGGER_TAP = 1;

    /**
     * One instance for the whole process; getInstance is synchronized, but the other methods take
     * no lock.
     */
    private static AdManager instance;

    /**
     * Application context, so the singleton never holds an activity.
     */
    private Context context;
    private Advertising advertising;
    private PublisherInterstitialAd interstitialAd;
    /**
     * Last content URL seen, sent as targeting with each interstitial request; prefetchAd keeps it
     * when given null.
     */
    private String contentUrl;
    /**
     * Counts accepted triggers for the life of the process and is never reset, even when a new
     * config is passed in.
     */
    private int attempts;

    private AdManager(Context context, Advertising advertising) {
        this.context = context.getApplicationContext();
        this.advertising = advertising;
    }

    public static synchronized AdManager getInstance(Context context, Advertising advertising) {
        if (instance == null) {
            instance = new AdManager(context, advertising);
        } else {
            instance.context = context.getApplicationContext();
            instance.advertising = advertising;
        }
        return instance;
    }

    /** Loads an interstitial unless one is loaded or loading. */
    public void prefetchAd(Activity activity, String contentUrl) {
        // A null URL, as passed from onAdClosed, keeps the previous one.
        if (contentUrl != null) {
            this.contentUrl = contentUrl;
        }
        // A non-null field means an ad is loaded or still loading, so no second request is made.
        if (interstitialAd != null || advertising == null || !advertising.isInterstitialAdsEnabled()) {
            return;
        }
        Advertising.AdNetwork network = AdNetworkProvider.getAdNetwork();
        if (network == null) {
            return;
        }
        Advertising.AdTarget target = advertising.getAdTarget();
        interstitialAd = new PublisherInterstitialAd(context);
        // Without a configured target, the placeholder is removed from the key.
        interstitialAd.setAdUnitId(network.adNetworkKey.replace("{AD_TARGET}", target != null ? target.target : ""));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.w(TAG, "Interstitial failed to load: " + errorCode);
                interstitialAd = null;
            }

            @Override
            public void onAdClosed() {
                // Clearing the field first lets the recursive prefetch pass its check and request
                // the next ad.
                interstitialAd = null;
                prefetchAd(null, null);
            }
        });
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (!TextUtils.isEmpty(this.contentUrl)) {
            request.setContentUrl(this.contentUrl);
        }
        interstitialAd.loadAd(request.build());
    }

    public void prepareInterstitialAds(Activity activity, String contentUrl) {
        prefetchAd(activity, contentUrl);
    }

    public void attemptInterstitialAd(Activity activity, int trigger) {
        attemptInterstitialAd(activity, trigger, contentUrl);
    }

    /** Counts an attempt of the trigger; shows the loaded interstitial on every adFrequency-th one. */
    public void attemptInterstitialAd(Activity activity, int trigger, String contentUrl) {
        // Unlike prefetchAd, this overwrites the stored URL even with null.
        this.contentUrl = contentUrl;
        if (advertising == null || !advertising.isInterstitialAdsEnabled() || !countsTrigger(trigger)) {
            return;
        }
        int frequency = advertising.interstitialAd.adFrequency;
        attempts++;
        // Example: with frequency 3, the 3rd, 6th and 9th counted attempts show an ad. A frequency
        // below 1 never shows one, but attempts are still counted.
        if (frequency < 1 || attempts % frequency != 0) {
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AnalyticsTracker.instance.trackScreenViewInterstitialAdvertisement();
        } else {
            // A turn with no ready ad is lost: it only starts a load, and the next show waits for
            // the next multiple.
            prefetchAd(activity, contentUrl);
        }
    }

    private boolean countsTrigger(int trigger) {
        String triggerEvent = advertising.interstitialAd.triggerEvent;
        if (TextUtils.isEmpty(triggerEvent)) {
            return true;
        }
        // A plain substring test, so "swipe,tap" accepts both; any trigger other than TRIGGER_TAP
        // counts as a swipe.
        return triggerEvent.contains(trigger == TRIGGER_TAP ? "tap" : "swipe");
    }
}
