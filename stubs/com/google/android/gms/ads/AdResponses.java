// Part of the Google Mobile Ads stand-ins (no such class in the SDK): there is no ad server here. A banner or
// interstitial request is answered, as the SDK answers, on the main thread with a placeholder (loaded, nothing drawn);
// a native ad request with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdResponses {
    private AdResponses() {
    }

    public static void placeholder(final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            onLoaded.run();
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public static void noFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
