// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads <= 19): only its error codes.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
