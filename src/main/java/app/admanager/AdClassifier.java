package app.admanager;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

/**
 * Native ads of the unit "&lt;network key&gt;/native" for the story lists: preloads a few, keeps content and
 * app-install ads apart and hands them out one at a time, app-install ads in nativeAd.appInstallAdsPercentage of the
 * cases.
 */
public final class AdClassifier {
    private static final String TAG = "AdClassifier";
    private static final int PRELOAD_COUNT = 3;
    /**
     * One shared pool of preloaded ads serves all lists; initialize sets the unit path and the
     * app-install share.
     */
    private static final AdClassifier instance = new AdClassifier();

    private final Deque<Object> contentAds = new ArrayDeque<>();
    private final Deque<Object> installAds = new ArrayDeque<>();
    private final Random random = new Random();
    private Advertising.NativeAd2 nativeAd;
    private String adUnitPath;
    private AdLoader adLoader;

    private AdClassifier() {
    }

    public static AdClassifier getInstance() {
        return instance;
    }

    public AdClassifier initialize(Advertising.NativeAd2 nativeAd, String adUnitPath) {
        this.nativeAd = nativeAd;
        this.adUnitPath = adUnitPath;
        return this;
    }

    /** Loads native ads until PRELOAD_COUNT are waiting. */
    public void loadAds() {
        // Nothing loads before initialize gives a unit path, while a load is running, or while
        // PRELOAD_COUNT (3) ads are waiting.
        if (TextUtils.isEmpty(adUnitPath) || (adLoader != null && adLoader.isLoading())
                || contentAds.size() + installAds.size() >= PRELOAD_COUNT) {
            return;
        }
        adLoader = new AdLoader.Builder(App.getContext(), adUnitPath)
                .forUnifiedNativeAd(ad -> {
                    (isContentAd(ad) ? contentAds : installAds).add(ad);
                    // Each loaded ad asks for the next one, and the size check above stops the
                    // chain.
                    loadAds();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.w(TAG, "Native ad failed to load: " + errorCode);
                    }
                })
                .build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }

    /** The next preloaded ad (NativeCustomTemplateAd or UnifiedNativeAd), or null when none is waiting. */
    public Object getNativeAd() {
        // With appInstallAdsPercentage 20, nextInt(100) is below 20 in 20 of 100 draws, so about a
        // fifth of calls try an install ad first. A share of 0 never does, and 100 always does.
        // Without config a content ad is always tried first.
        boolean install = nativeAd != null && random.nextInt(100) < nativeAd.appInstallAdsPercentage;
        Object ad = install ? installAds.poll() : contentAds.poll();
        // When the chosen kind is empty, the other kind is used.
        if (ad == null) {
            ad = install ? contentAds.poll() : installAds.poll();
        }
        // Taking an ad starts a refill of the pool.
        loadAds();
        return ad;
    }

    /** A content ad, unless it carries the app-install assets (store, app icon). */
    public boolean isContentAd(NativeCustomTemplateAd ad) {
        // Either a Store text or an Appicon image makes it an install ad.
        return TextUtils.isEmpty(ad.getText("Store")) && ad.getImage("Appicon") == null;
    }

    /** A content ad, unless it carries the app-install assets (star rating, app icon). */
    public boolean isContentAd(UnifiedNativeAd ad) {
        // Here only an ad with both a star rating and an icon counts as an install ad.
        return ad.getStarRating() == null || ad.getIcon() == null;
    }
}
