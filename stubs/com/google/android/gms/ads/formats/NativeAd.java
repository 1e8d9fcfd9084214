// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (play-services-ads <= 19): only its
// nested Image, the asset image of a native ad. Native ads come from an ad loader, which nothing here runs.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
