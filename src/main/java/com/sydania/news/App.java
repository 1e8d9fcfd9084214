/*
 * Sets up process-wide state when the application starts. attachBaseContext stores a
 * locale-wrapped context in a static field. onCreate then does its work in a fixed order: it swaps
 * in the application context, registers the activity tracker, loads the app config locally, starts
 * analytics, migrates and configures push, and finally calls initialize(). initialize() reads the
 * same config to start the Facebook SDK, mark recommendation providers initialized, prefetch an ad
 * and run the location step. Other classes reach the shared context and a separately settable
 * existence flag through the static accessors.
 */
package com.sydania.news;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.FacebookSdk;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.model.config.TrackingConfig;

import java.util.List;

import ads.AdManager;

import app.analytics.AnalyticsTracker;

import app.config.AppConfigManager;

import lifecycle.ActivityTracker;

import app.locale.LocaleUtils;

import app.location.LocationHelper;

import app.push.PushProviderManager;

import app.text.StringUtils;

import tracking.Analytics;

import app.util.AppUtils;
import app.util.PushMigration;

public final class App extends Application
{
    /**
     * Holds three values in turn: the raw base context, then the locale-wrapped context from
     * attachBaseContext, then the application context set in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Only exist() and setExist() touch this flag; this class never sets it itself.
     */
    private static boolean initialized;

    /**
     * Finds this process by matching its pid against the running processes. If the service or the
     * process list is unavailable, or nothing matches, it returns a fresh info object whose
     * process name is unset. The package-name check in initialize() then fails instead of
     * throwing.
     */
    private ActivityManager.RunningAppProcessInfo getCurrentProcessInfo()
    {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null)
        {
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null, which skips the loop.
            if (procs != null) for (ActivityManager.RunningAppProcessInfo procInfo : procs)
            {
                if (procInfo.pid == android.os.Process.myPid())
                {
                    return procInfo;
                }
            }
        }
        return new ActivityManager.RunningAppProcessInfo();
    }

    /**
     * Runs from the Facebook SDK initialization callback, so analytics receives the id only after
     * the SDK has finished initializing.
     */
    private static void applyFacebookAppId(String id)
    {
        Analytics.getInstance().setFacebookAppId(id);
    }

    public static boolean exist()
    {
        return initialized;
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static void setContext(Context context)
    {
        appContext = context;
    }

    public static void setExist(boolean exist)
    {
        initialized = exist;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        appContext = base;
        // The assignment inside the argument overwrites the raw base context stored just above
        // with the locale-applied context, which is also what becomes the activity base.
        super.attachBaseContext(appContext = LocaleUtils.INSTANCE.setLocale(base));
    }

    public void initialize()
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

        ActivityManager.RunningAppProcessInfo procInfo = getCurrentProcessInfo();
        // The ad network step runs only in the main process, whose name equals the package name;
        // secondary processes skip it.
        if (this.getPackageName().equals(procInfo.processName))
        {
            if (appConfig != null)
            {
                Advertising adBehavior = appConfig.advertising;
                if (AppUtils.isAdEnabled(adBehavior))
                {
                    adBehavior.getAdNetwork();
                }
            }
        }

        if (appConfig != null)
        {
            // The Facebook SDK is started only when tracking is enabled and a non-empty app id is
            // configured.
            if (appConfig.trackingEnabled())
            {
                final String fbAppId = appConfig.tracking.facebookAppId;
                if (!TextUtils.isEmpty(fbAppId))
                {
                    FacebookSdk.setApplicationId(fbAppId);
                    FacebookSdk.sdkInitialize(this, () -> {
                        applyFacebookAppId(fbAppId);
                    });
                }
            }

            Recommendation recommendation = appConfig.recommendation;
            if (recommendation != null)
            {
                Recommendation.RecommendationProvider provider = recommendation.getDefaultProvider();
                if (provider != null)
                {
                    // If the default provider is named "outbrain", neither the parent config nor
                    // any region config is marked initialized here.
                    if (!StringUtils.equals(provider.name, "outbrain"))
                    {
                        // For providers other than Outbrain, only mark the parent and regions as initialized
                        for (AppConfig config : AppConfigManager.getInstance().getRegionAppConfigs())
                        {
                            Recommendation regRecommendation = config.recommendation;
                            if (regRecommendation != null)
                            {
                                // A region is marked only when it has its own default provider; a
                                // region without a recommendation block is skipped.
                                if (regRecommendation.getDefaultProvider() != null)
                                    regRecommendation.setInitialized(true);
                            }
                        }
                        recommendation.setInitialized(true);
                    }
                }
            }

            Advertising adBehavior = appConfig.advertising;
            // Unlike the block above, the prefetch is not restricted to the main process.
            if (AppUtils.isAdEnabled(adBehavior))
            {
                AdManager adManager = AdManager.getInstance(this, adBehavior);
                adManager.prefetchAd(null, null);
            }

            TrackingConfig trackingConfig = appConfig.tracking;

            // The location step runs only when the tracking config carries a non-empty
            // revealApiKey.
            if (trackingConfig != null && !TextUtils.isEmpty(trackingConfig.revealApiKey))
            {
                LocationHelper.locationPermissionGranted();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale to the application after every configuration change, such as
        // rotation or a system language switch.
        LocaleUtils.INSTANCE.setLocale(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.v("App", "Starting application...");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Replaces the locale-wrapped context stored by attachBaseContext with the application
        // context.
        appContext = this.getApplicationContext();

        // Registered before any activity is created, so the tracker receives every activity
        // lifecycle callback.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        AppConfigManager manager = AppConfigManager.getInstance();
        // Must run before getAppConfig() below and before initialize(), both of which read the
        // config this call loads.
        manager.initializeLocally();

        AnalyticsTracker.INSTANCE.initialize();

        // In debug builds, continue only once the config has been initialized
        if (AppUtils.isDebug() && !manager.initialized())
            return;

        // In debug builds that return early above, the push migration, push configuration and
        // initialize() are all skipped.
        PushMigration.checkRaycomMigrationPushNotificationSettings();

        AppConfig appConfig = manager.getAppConfig();

        if (appConfig != null)
        {
            PushBehavior pushBehavior = appConfig.pushBehavior;

            if (pushBehavior != null)
            {
                // Push is configured only when both the config and its pushBehavior are present.
                PushProviderManager.getInstance(this).configure(pushBehavior);
            }
        }
        // Runs even when appConfig is null. In that case it performs only the process lookup and
        // does nothing else.
        initialize();
    }
}
