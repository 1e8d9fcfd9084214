// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherInterstitialAd (play-services-ads
// <= 19): a full-screen Ad Manager ad. A load gets a placeholder (AdResponses); show() opens AdActivity, which
// closes at once.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdResponses;

public final class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdResponses.placeholder(adListener, () -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (adListener != null) {
                AdListener listener = adListener;
                // onAdOpened runs at once and onAdClosed on the next main-thread turn, with no
                // user action, unlike the SDK, which reports closing only when the ad is
                // dismissed.
                listener.onAdOpened();
                new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
            }
        }
    }
}
