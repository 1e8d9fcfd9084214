// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdView (play-services-ads <= 19): an
// Ad Manager banner view. It draws nothing; a load gets a placeholder (AdResponses).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdResponses;

public final class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request, ad unit and sizes are ignored here, unlike the SDK, which sends them to the ad
     * server.
     */
    public void loadAd(PublisherAdRequest request) {
        AdResponses.placeholder(adListener, () -> { });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
