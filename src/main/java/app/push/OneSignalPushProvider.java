/*
 * Wraps the OneSignal SDK as a PushProvider. PushProviderManager calls start with the provider's
 * config entry, and until then isEnabled reports false. Category filters become device tags.
 */
package app.push;

import android.content.Context;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.push.impl.OneSignalPushReceiver;

/**
 * OneSignal (config provider "oneSignal"): started with the config's appId, a tapped push opens the app through
 * OneSignalPushReceiver; category filters are device tags.
 */
final class OneSignalPushProvider implements PushProvider {
    static final String ID = "oneSignal";

    /**
     * Set only by start; it is not reset anywhere here.
     */
    private boolean started;

    void start(Context context, PushBehavior.PushProvider config) {
        OneSignal.initWithContext(context);
        OneSignal.setAppId(config.appId);
        OneSignal.setNotificationOpenedHandler(new OneSignalPushReceiver());
        started = true;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean isEnabled() {
        return started;
    }

    @Override
    public String getPushRegistrationId() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        // The SDK can return no device state yet, and then there is no registration id to give.
        return deviceState != null ? deviceState.getUserId() : null;
    }

    @Override
    public boolean supportsCategoryFilter() {
        return true;
    }

    @Override
    public void addCategoryFilter(String category) {
        // The tag value "1" marks the category as chosen; removing deletes the tag rather than
        // setting another value.
        OneSignal.sendTag(category, "1");
    }

    @Override
    public void removeCategoryFilter(String category) {
        OneSignal.deleteTag(category);
    }
}
