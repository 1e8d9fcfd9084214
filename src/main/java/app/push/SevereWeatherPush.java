package app.push;

import android.util.Log;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.network.endpoint.FranklyApiInterface;

import app.config.AppConfigManager;
import app.endpoint.EndpointConfig;
import app.network.ApiClient;
import app.user.UserManager;
import subscriptions.WeatherSubscription;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Severe-weather push subscription of the user for the selected weather location, on the platform API. */
public final class SevereWeatherPush {

    /** One thread, so that an unsubscribe reaches the platform before the subscribe that follows it. */
    private static final Executor requests = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "severe-weather-push");
        // Daemon thread, so it never keeps the process alive; requests still queued at exit are
        // lost.
        thread.setDaemon(true);
        return thread;
    });

    private SevereWeatherPush() {
    }

    /** Subscribes the selected location (its alerts are pushed). */
    public static void subscribeSevereWeatherPush() {
        post(true);
    }

    /**
     * Drops the subscription of the selected location; callers do this before another location is selected.
     *
     * @param fromSettings unused: the subscription is dropped the same way from every screen
     */
    public static void unSubscribeSevereWeatherPush(boolean fromSettings) {
        post(false);
    }

    private static void post(boolean enabled) {
        final AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (appConfig == null || !appConfig.pushEnabled() || !appConfig.pushBehavior.severeWeatherPushServiceEnabled()) {
            return;
        }
        ConditionsLocation location = appConfig.getSelectedLocation();
        if (location == null) {
            return;
        }
        // A location without coordinates is sent as 0, 0.
        LatLng point = appConfig.getSelectedLocationSilently();
        // Built on the caller's thread, so the request names the location selected now, even if
        // another is selected before it runs.
        final WeatherSubscription subscription = new WeatherSubscription(enabled, location.name,
                point != null ? point.latitude : 0, point != null ? point.longitude : 0);
        requests.execute(() -> {
            try {
                // The user id is read when the request runs, not when it was posted.
                String userId = UserManager.getInstance().getUser().getId();
                // execute() is synchronous, so the client's main-thread callback executor doesn't
                // apply and each request finishes before the next starts.
                ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class)
                        .subscribeSevereWeatherPushNotification(EndpointConfig.getAffiliateHost(), userId, subscription)
                        .execute();
            } catch (Exception e) {
                // Failures are only logged; nothing is retried.
                Log.e("SevereWeatherPush", "Error changing the severe weather push subscription", e);
            }
        });
    }
}
