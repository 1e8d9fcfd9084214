package adnetwork;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * A banner/inline ad of one ad unit. The ad view itself comes from the Google Mobile Ads SDK, which is not part of
 * this build, so nothing is added to the parent yet.
 */
public class AdView {
    private final String adUnitId;
    private final AdSize adSize;
    private final String contentUrl;
    private ViewGroup parent;

    AdView(String adUnitId, AdSize adSize, String contentUrl) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.contentUrl = contentUrl;
    }

    public void load(ViewGroup parent) {
        this.parent = parent;
    }

    public void reload() {
        if (parent != null) {
            load(parent);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        parent = null;
    }
}
