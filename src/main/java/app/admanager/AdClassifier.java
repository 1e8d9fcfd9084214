package app.admanager;

import com.sydania.news.model.config.Advertising;

/**
 * Native ads of the unit "&lt;network key&gt;/native" for the story lists, content and app-install ads mixed by
 * nativeAd.appInstallAdsPercentage. Loading needs the Google Mobile Ads SDK, which is not part of this build.
 */
public final class AdClassifier {
    private static final AdClassifier instance = new AdClassifier();

    private Advertising.NativeAd2 nativeAd;
    private String adUnitPath;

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

    public void loadAds() {
    }
}
