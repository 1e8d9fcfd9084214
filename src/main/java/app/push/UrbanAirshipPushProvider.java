/*
 * Wraps the Urban Airship SDK as a PushProvider. PushProviderManager calls start with the
 * provider's config entry, and every query or tag change here goes through the SDK's shared
 * instance. Each of these is skipped or gives null while the SDK is not flying.
 */
package app.push;

import android.app.Application;

import com.sydania.news.model.config.PushBehavior;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

/**
 * Urban Airship (config provider "urbanAirship"): takes off with the config's appKey/appSecret/gcmSender; category
 * filters are channel tags; its message center is the app's inbox.
 */
final class UrbanAirshipPushProvider implements PushProvider {
    static final String ID = "urbanAirship";

    void start(Application application, PushBehavior.PushProvider config) {
        // The config's gcmSender value is passed as the FCM sender id.
        UAirship.takeOff(application, AirshipConfigOptions.newBuilder()
                .setAppKey(config.appKey)
                .setAppSecret(config.appSecret)
                .setFcmSenderId(config.gcmSender)
                .build());
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean isEnabled() {
        // Follows the SDK's own flying state rather than whether start ran on this object.
        return UAirship.isFlying();
    }

    @Override
    public String getPushRegistrationId() {
        // The channel id is the registration id; it is null while the SDK is not flying.
        return UAirship.isFlying() ? UAirship.shared().getPushManager().getChannelId() : null;
    }

    @Override
    public boolean supportsCategoryFilter() {
        return true;
    }

    @Override
    public void addCategoryFilter(String category) {
        // Tag changes made before takeoff are dropped, not queued.
        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().editTags().addTag(category).apply();
        }
    }

    @Override
    public void removeCategoryFilter(String category) {
        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().editTags().removeTag(category).apply();
        }
    }
}
