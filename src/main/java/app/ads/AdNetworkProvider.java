package app.ads;

import com.sydania.news.model.config.Advertising;

import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;

import app.config.AppConfigManager;

/** Picks one of the configured ad networks / pre-roll video ad networks by their adSplit share, once per session. */
public final class AdNetworkProvider {
    private static final Random random = new Random();
    /**
     * Stays null while the config has no networks, so each call tries again. Once set, it is kept
     * for the process.
     */
    private static Advertising.AdNetwork adNetwork;
    private static Advertising.VideoAd videoAd;

    private AdNetworkProvider() {
    }

    public static synchronized Advertising.AdNetwork getAdNetwork() {
        if (adNetwork == null) {
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            List<Advertising.AdNetwork> networks = advertising != null ? advertising.getAdNetworks() : null;
            if (networks != null && !networks.isEmpty()) {
                adNetwork = pickBySplit(networks, network -> network.adSplit);
            }
        }
        return adNetwork;
    }

    public static synchronized Advertising.VideoAd getPreRollVideoAdNetwork() {
        if (videoAd == null) {
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            List<Advertising.VideoAd> videoAds = advertising != null ? advertising.videoAds : null;
            if (videoAds != null && !videoAds.isEmpty()) {
                videoAd = pickBySplit(videoAds, ad -> ad.adSplit);
            }
        }
        return videoAd;
    }

    /** One of the items, each picked with the chance of its share (adSplit) of the shares' total; else the first. */
    private static <T> T pickBySplit(List<T> items, ToIntFunction<T> split) {
        int total = 0;
        for (T item : items) total += split.applyAsInt(item);
        // With splits 70, 20 and 10 the total is 100. A pick of 0–69 gives the first, 70–89 the
        // second and 90–99 the third. A split of 0 is never picked while the total is above 0.
        int pick = total > 0 ? random.nextInt(total) : 0;
        for (T item : items) {
            if (pick < split.applyAsInt(item)) {
                return item;
            }
            pick -= split.applyAsInt(item);
        }
        // Reached when no item takes the pick, for example when all splits are 0.
        return items.get(0);
    }
}
