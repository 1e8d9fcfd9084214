package app.ads;

import com.sydania.news.model.config.Advertising;

import java.util.List;
import java.util.Random;

import app.config.AppConfigManager;

/** Picks one of the configured ad networks / pre-roll video ad networks by their adSplit share, once per session. */
public final class AdNetworkProvider {
    private static final Random random = new Random();
    private static Advertising.AdNetwork adNetwork;
    private static Advertising.VideoAd videoAd;

    private AdNetworkProvider() {
    }

    public static synchronized Advertising.AdNetwork getAdNetwork() {
        if (adNetwork == null) {
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            List<Advertising.AdNetwork> networks = advertising != null ? advertising.getAdNetworks() : null;
            if (networks != null && !networks.isEmpty()) {
                int total = 0;
                for (Advertising.AdNetwork network : networks) total += network.adSplit;
                int pick = total > 0 ? random.nextInt(total) : 0;
                adNetwork = networks.get(0);
                for (Advertising.AdNetwork network : networks) {
                    if (pick < network.adSplit) {
                        adNetwork = network;
                        break;
                    }
                    pick -= network.adSplit;
                }
            }
        }
        return adNetwork;
    }

    public static synchronized Advertising.VideoAd getPreRollVideoAdNetwork() {
        if (videoAd == null) {
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            List<Advertising.VideoAd> videoAds = advertising != null ? advertising.videoAds : null;
            if (videoAds != null && !videoAds.isEmpty()) {
                int total = 0;
                for (Advertising.VideoAd ad : videoAds) total += ad.adSplit;
                int pick = total > 0 ? random.nextInt(total) : 0;
                videoAd = videoAds.get(0);
                for (Advertising.VideoAd ad : videoAds) {
                    if (pick < ad.adSplit) {
                        videoAd = ad;
                        break;
                    }
                    pick -= ad.adSplit;
                }
            }
        }
        return videoAd;
    }
}
