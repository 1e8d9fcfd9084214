// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeCustomTemplateAd (play-services-ads
// <= 19): a custom-template native ad, read asset by asset. Such ads come from an ad loader, which nothing here runs.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();

    void destroy();
}
