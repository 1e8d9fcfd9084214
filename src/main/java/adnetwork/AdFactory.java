/*
 * Creates AdView instances for one ad target. The unit id is the session's ad network key with
 * {AD_TARGET} replaced by the target, and a missing size falls back according to placement. With
 * no network configured the id is null, so the returned AdView holds no ad view and does nothing.
 */
package adnetwork;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.sydania.news.model.config.Advertising;

import app.ads.AdNetworkProvider;

/** Builds the ad of the session's ad network for one ad target: unit = adNetworkKey with {AD_TARGET} = target. */
public final class AdFactory {

    private AdFactory() {
    }

    public static AdView createAdView(Context context, String target, boolean inline, AdSize adSize) {
        return createAdView(context, target, inline, adSize, null);
    }

    /**
     * Example: key "/123/{AD_TARGET}" with target "home" gives "/123/home". With no size, inline
     * gives a 300x250 medium rectangle and otherwise a 320x50 banner.
     */
    public static AdView createAdView(Context context, String target, boolean inline, AdSize adSize, String contentUrl) {
        Advertising.AdNetwork network = AdNetworkProvider.getAdNetwork();
        String adUnitId = network != null ? network.adNetworkKey.replace("{AD_TARGET}", target) : null;
        if (adSize == null) {
            adSize = inline ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER;
        }
        return new AdView(context, adUnitId, adSize, contentUrl);
    }
}
