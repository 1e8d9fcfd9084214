package app.endpoint;

import com.sydania.news.App;

import app.res.StringRes;

/** The affiliate's host, sent to the platform API as header x-frankly-affiliate-host. */
public final class EndpointConfig {

    private EndpointConfig() {
    }

    public static String getAffiliateHost() {
        // Read from the app's string resources on every call; nothing is cached.
        return App.getContext().getString(StringRes.frn_affiliate_host);
    }
}
