// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads <= 19): what an ad view,
// interstitial or ad loader reports about its ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
