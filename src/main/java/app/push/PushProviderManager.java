/*
 * Keeps one process-wide manager that turns the push section of the app config into started push
 * SDKs. configure must run first: it stores the configuration and starts a provider for each entry
 * named oneSignal or urbanAirship. getDefaultProvider then looks up the started provider whose id
 * matches the name the configuration gives as default.
 */
package app.push;

import android.app.Application;
import android.content.Context;

import com.sydania.news.model.config.PushBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the push configuration and the push SDKs available in this build; the default provider is the one the
 * configuration names.
 */
public final class PushProviderManager {
    /**
     * Built once from the application context, so the singleton never holds an activity.
     */
    private static PushProviderManager instance;

    private final Context context;
    private final List<PushProvider> providers = new ArrayList<>();
    private PushBehavior pushBehavior;

    private PushProviderManager(Context context) {
        this.context = context;
    }

    public static synchronized PushProviderManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushProviderManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts the push SDK of each provider the configuration names (unknown names are skipped). */
    public void configure(PushBehavior pushBehavior) {
        this.pushBehavior = pushBehavior;
        // Each call rebuilds the list, so providers from an earlier configuration are no longer
        // returned.
        providers.clear();
        if (pushBehavior.providers == null) {
            return;
        }
        for (PushBehavior.PushProvider config : pushBehavior.providers) {
            // Names match ignoring case, so "OneSignal" and "onesignal" both start OneSignal.
            if (UrbanAirshipPushProvider.ID.equalsIgnoreCase(config.name)) {
                UrbanAirshipPushProvider provider = new UrbanAirshipPushProvider();
                // The cast relies on the stored context being the application context taken in
                // getInstance.
                provider.start((Application) context, config);
                providers.add(provider);
            } else if (OneSignalPushProvider.ID.equalsIgnoreCase(config.name)) {
                OneSignalPushProvider provider = new OneSignalPushProvider();
                provider.start(context, config);
                providers.add(provider);
            }
        }
    }

    public PushProvider getDefaultProvider() {
        // Null until configure has run, or when the configuration lists no providers.
        if (pushBehavior == null || pushBehavior.providers == null || pushBehavior.providers.isEmpty()) {
            return null;
        }
        String name = pushBehavior.getDefaultProvider().name;
        // Null when the default name matches none of the providers started here, for instance a
        // name unknown to this build.
        for (PushProvider provider : providers) {
            if (provider.getId().equalsIgnoreCase(name)) {
                return provider;
            }
        }
        return null;
    }
}
