package app.push;

import android.util.Log;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.network.endpoint.FranklyApiInterface;

import app.config.AppConfigManager;
import app.network.ApiClient;
import app.user.UserManager;
import scheduler.Schedulers;
import subscriptions.WeatherSubscription;

/** Severe-weather push subscription of the user on the platform API. */
public final class SevereWeatherPush {

    private SevereWeatherPush() {
    }

    public static void subscribeSevereWeatherPush() {
        final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (appConfig == null || !appConfig.pushEnabled() || !appConfig.pushBehavior.severeWeatherPushServiceEnabled()) {
            return;
        }
        Schedulers.io().execute(() -> {
            try {
                String userId = UserManager.getInstance().getUser().getId();
                ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class)
                        .subscribeSevereWeatherPushNotification(appConfig.customer.name, userId, new WeatherSubscription())
                        .execute();
            } catch (Exception e) {
                Log.e("SevereWeatherPush", "Error subscribing to severe weather pushes", e);
            }
        });
    }

    /**
     * The platform API has no call to drop the subscription; a new location is subscribed by the next
     * {@link #subscribeSevereWeatherPush()}.
     */
    public static void unSubscribeSevereWeatherPush(boolean fromSettings) {
    }
}
