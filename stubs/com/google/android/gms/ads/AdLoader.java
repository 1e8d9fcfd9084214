// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (play-services-ads <= 19): loads native ads of an
// ad unit. No ad server here: a request ends with "no fill" (AdResponses).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener listener;
    private boolean loading;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        loading = true;
        AdResponses.noFill(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static final class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped, so no native ad ever reaches the app, unlike the SDK, which
         * calls it for each loaded ad.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
