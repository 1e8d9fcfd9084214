/*
 * Wraps one Ad Manager PublisherAdView built for a unit id and size. load attaches it to a parent
 * once and requests an ad, and reload requests again with the optional content URL as targeting.
 * pause, resume and destroy pass the host's lifecycle on to the view. With a null unit id no view
 * is created, and every method then returns without effect, as it also does after destroy.
 */
package adnetwork;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/** A banner/inline ad of one ad unit: owns the Ad Manager ad view, adds it to the parent and loads it. */
public class AdView {
    private static final String TAG = "AdView";

    private final String adUnitId;
    private final String contentUrl;
    /**
     * Null when built without a unit id, or after destroy; each method checks it first.
     */
    private PublisherAdView publisherAdView;

    AdView(Context context, String adUnitId, AdSize adSize, String contentUrl) {
        this.adUnitId = adUnitId;
        this.contentUrl = contentUrl;
        if (adUnitId != null) {
            publisherAdView = new PublisherAdView(context);
            publisherAdView.setAdUnitId(adUnitId);
            publisherAdView.setAdSizes(adSize);
            // Failures are only logged, and no retry is scheduled.
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.w(TAG, "Ad " + AdView.this.adUnitId + " failed to load: " + errorCode);
                }
            });
        }
    }

    public void load(ViewGroup parent) {
        if (publisherAdView == null) {
            return;
        }
        // Guards against adding the view a second time, since a view can have only one parent; a
        // repeated load just requests a new ad.
        if (publisherAdView.getParent() == null) {
            parent.addView(publisherAdView);
        }
        reload();
    }

    public void reload() {
        if (publisherAdView != null) {
            PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
            // A null or empty URL is left out of the request.
            if (!TextUtils.isEmpty(contentUrl)) {
                request.setContentUrl(contentUrl);
            }
            publisherAdView.loadAd(request.build());
        }
    }

    public void pause() {
        if (publisherAdView != null) {
            publisherAdView.pause();
        }
    }

    public void resume() {
        if (publisherAdView != null) {
            publisherAdView.resume();
        }
    }

    public void destroy() {
        if (publisherAdView != null) {
            // Detached first so the destroyed view leaves the layout; clearing the field afterward
            // turns later calls into no-ops.
            if (publisherAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);
            }
            publisherAdView.destroy();
            publisherAdView = null;
        }
    }
}
