/*
 * Base RecyclerView adapter that creates and binds native ad rows of view type 100, leaving every
 * other view type to subclasses. Ads are cached per adapter position in a SparseArray. On the
 * first bind of a position an ad is requested from AdClassifier and stored, and later binds of
 * that position reuse it. clearAds destroys and drops every cached ad. The sticky-row hooks
 * default to no sticky rows and no-op callbacks.
 */
package news.feed.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ads.NativeAdViewHolder;
import app.res.LayoutRes;
import app.admanager.AdClassifier;

/**
 * Manages display of native ads in a RecyclerView.
 */
public abstract class NativeAdEnabledAdapter extends RecyclerView.Adapter {

    protected int adInterval;

    /**
     * Keyed by adapter position. Values are NativeCustomTemplateAd or UnifiedNativeAd objects, the
     * two types bind and clearAds handle.
     */
    private SparseArray<Object> ads = new SparseArray<>();

    private LayoutInflater inflater;

    public NativeAdEnabledAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected void applyColors(RecyclerView.ViewHolder holder, Integer foregroundColor, Integer backgroundColor) {
        // The caller must pass a holder created for view type 100; any other holder fails this
        // cast.
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        adHolder.setBackgroundColor(backgroundColor);
        adHolder.setForegroundColor(foregroundColor);
    }

    protected void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    /** Whether the row at this position stays pinned at the top while the list scrolls under it. */
    public boolean isSticky(int position) {
        return false;
    }

    /** Called on the copy of a sticky row before it is pinned. */
    public void onPrepareStickyView(RecyclerView.ViewHolder holder) {
    }

    /** Called on the pinned copy of a sticky row when it is taken away. */
    public void onDestroyStickyView(RecyclerView.ViewHolder holder) {
    }

    public void clearAds() {
        // Any cached value that is not a custom template ad is destroyed as a UnifiedNativeAd.
        for (int i = 0; i < ads.size(); i++) {
            Object ad = ads.valueAt(i);
            if (ad instanceof NativeCustomTemplateAd) {
                ((NativeCustomTemplateAd) ad).destroy();
            } else {
                ((UnifiedNativeAd) ad).destroy();
            }
        }
        ads.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 100 is handled here; for other types this returns null, so subclasses
        // must create their own holders.
        RecyclerView.ViewHolder holder = null;
        // 100 is the native ad view type
        if (viewType == 100) {
            View outlineView = inflater.inflate(LayoutRes.native_ad_item, parent, false);
            holder = new NativeAdViewHolder(outlineView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 100) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            Object ad = ads.get(position);
            if (ad == null) {
                // When the classifier has no ad, nothing is cached, so the next bind of this
                // position asks again.
                ad = AdClassifier.getInstance().getNativeAd();
                if (ad != null) {
                    ads.put(position, ad);
                }
            } else {
                Log.i("NativeAdEnabledAdapter", "Loading pre-fetched ad from SparseArray for position " + position);
            }
            // A custom template ad is populated and explicitly shown. A unified ad is only
            // populated, and a position with no ad hides the row.
            if (ad instanceof NativeCustomTemplateAd) {
                adHolder.populateNativeAd((NativeCustomTemplateAd) ad);
                adHolder.show();
            } else if (ad instanceof UnifiedNativeAd) {
                adHolder.populateUnifiedNativeAd((UnifiedNativeAd) ad);
            } else {
                adHolder.hide();
            }
        }
    }
}
