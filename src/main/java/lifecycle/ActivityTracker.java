/*
 * Detects the app's return to the foreground by counting started activities. A stop that drops the
 * count to zero, outside a configuration change, marks the app as backgrounded. The next start
 * from zero then shows the splash ad once if advertising is enabled. Only the started and stopped
 * callbacks carry logic.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sydania.news.model.config.Advertising;

import app.config.AppConfigManager;
import app.util.AppUtils;
import splash.SplashAdManager;

/**
 * Registered by App for every activity: counts the started activities; when the app comes back to the foreground
 * the launch sponsorship may be shown (SplashAdManager, trigger "foreground").
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between start and stop; zero means none is visible.
     */
    private int startedCount;
    /**
     * Set by a real background stop and cleared by the next first start, so the ad fires once per
     * return.
     */
    private boolean wentToBackground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the test sees the count before this start, so only the first activity
        // made visible after going to the background can trigger the ad.
        if (startedCount++ == 0 && wentToBackground) {
            wentToBackground = false;
            // Null is passed on when the config manager is not yet initialized.
            Advertising advertising = AppConfigManager.getInstance().initialized()
                    ? AppConfigManager.getInstance().getAppConfig().advertising : null;
            if (AppUtils.isAdEnabled(advertising)) {
                SplashAdManager.getInstance(advertising).displaySplashAd(activity, false);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A rotation stops and restarts the activity, and excluding isChangingConfigurations keeps
        // that from counting as leaving the app.
        if (--startedCount == 0 && !activity.isChangingConfigurations()) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
