/*
 * Entry activity that either shows only the splash or sponsorship ad and then finishes
 * (launch_mode 2), or on a normal launch loads the app configuration and then routes to onboarding
 * or FranklyNewsActivity. If the App already exists, the normal launch only forwards push data and
 * finishes. Otherwise initializeApp asks AppConfigManager to initialize. Its callback, run on the
 * UI thread, starts the splash ad, applies the locale, preloads native ads and posts
 * LaunchRunnable. LaunchRunnable polls every 100 ms until the splash ad is done and then picks the
 * next screen. Static fields written by newIntent carry push data for a launch intent that arrives
 * without extras.
 */
package com.sydania.news.activity;

import app.ads.AdNetworkProvider;

import app.analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydania.news.App;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Region;
import com.google.firebase.FirebaseApp;

import app.config.AppConfigManager;

import java.util.List;

import app.locale.LocaleUtils;

import app.admanager.AdClassifier;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import splash.SplashAdManager;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.Prefs;

public class LauncherActivity extends Activity {
  private static final String TAG = "LauncherActivity";
  /**
   * Registered once in onCreate and unregistered in onDestroy; it only warns when the network
   * drops.
   */
  private ConnectivityReceiver connectivityReceiver = null;
  /**
   * The static fields below are written by newIntent and read by handlePushIntent, so they outlive
   * this activity instance and are shared by all launches.
   */
  private static boolean pushIntent;
  private static String navigationRoute;
  private static String url;
  private static String pushType;
  private static int launchModeExtra;
  private static boolean notificationOpened;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, the main
   * thread, so LaunchRunnable always runs on the UI thread.
   */
  private Handler handler = new Handler();
  /**
   * Passed to isSplashAdDone; it is set true when an ad starts and reset to false once
   * LaunchRunnable stops waiting.
   */
  private boolean splashAdShowing = false;
  private Advertising advertising;
  private SplashAdManager splashAdManager;
  // 1: normal launch, 2: show only the splash/sponsorship ad and finish
  private int launchMode = 1;
  /**
   * Only created in debug builds, when configuration initialization fails.
   */
  private AlertDialog errorDialog;
  private ImageView sponsorshipImage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    if(this.connectivityReceiver == null) {
      this.connectivityReceiver = new ConnectivityReceiver();
      registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    Intent intent = getIntent();
    // A missing extra gives 1, a normal launch.
    launchMode = intent.getIntExtra("launch_mode", 1);

    FirebaseApp.initializeApp(this);

    /*
      Ad-only launch: show the splash ad, then finish without opening the main view.
       */
    if (launchMode == 2) {
      splashAdShowing = true;
      // Ad-only mode reads the already loaded config directly and never calls initializeApp, so it
      // depends on the config having been loaded by an earlier launch.
      advertising = AppConfigManager.getInstance().getAppConfig().advertising;
      splashAdManager = SplashAdManager.getInstance(advertising);

      setContentView(LayoutRes.launcher);

      showSponsorshipAd();
      // LaunchRunnable still checks needsOnboarding first; after that, launchMode 2 makes it
      // finish instead of opening the main screen.
      handler.post(new LaunchRunnable());

    }

    /*
      We are starting the app from the Launcher. We need to load the app's configuration.
       */
    else {
      AppConfigManager.getInstance().setInitializeStartTime(System.currentTimeMillis());
      if (App.exist()) {
        Log.i(TAG, "App exists, so just open the FranklyNewsActivity");
        /*
            If we are handling an incoming push notification,
            we need to tell the main activity.
             */
        intent.getBooleanExtra("push_intent", false);
        // A push intent starts FranklyNewsActivity here; without one, the launcher just finishes.
        handlePushIntent();
        finish();
      } else {
        Log.i(TAG, "App does not exist, so initialize and then open FranklyNewsActivity");
        setContentView(LayoutRes.launcher);
        // Initialization is asynchronous, so handlePushIntent runs right away without waiting for
        // the config callback.
        initializeApp();
        handlePushIntent();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
    AppConfigManager.getInstance().removeListener();
    // Dismissing a dialog while the activity is being destroyed can throw, so the error is caught
    // and only logged.
    try {
      if ((errorDialog != null) && errorDialog.isShowing()) {
        errorDialog.dismiss();
        errorDialog = null;
      }
    } catch (Exception ex) {
      Log.e(TAG, "Error dismissing dialog", ex);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Marking the App as existing sends later launches down the short path in onCreate. fillIn
   * overwrites the new intent's action, data and categories with those of the launch intent.
   */
  private void openFranklyNewsActivity() {
    App.setExist(true);
    Intent input = getIntent();
    Intent intent = FranklyNewsActivity.newIntent(this);
    intent.fillIn(input, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
    startActivity(intent);
    finish();
  }

  /**
   * If newIntent saw the NotificationOpened preference but this intent has no extras, the push
   * data is restored from the static fields. The preference and flag are then cleared so this
   * happens only once. Only when push_intent ends up true is FranklyNewsActivity started.
   */
  private void handlePushIntent() {
    Intent intent = getIntent();
    Context context = App.getContext();
    if (notificationOpened && intent.getExtras() == null) {
      intent.putExtra("push_intent", pushIntent);
      intent.putExtra("navigation_route", navigationRoute);
      intent.putExtra("url", url);
      intent.putExtra("push_type", pushType);
      intent.putExtra("launch_mode", launchModeExtra);
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("NotificationOpened", false);
      editor.apply();
      notificationOpened = false;
    }


    boolean pi = intent.getBooleanExtra("push_intent", false);
    Log.i(TAG, "Onesignal printing push" + pi);
    if (pi) {
      Intent i = FranklyNewsActivity.newIntent(this);
      i.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
      startActivity(i);
    }
  }

  /**
   * Layout params are set only on the first call. Example: a position equal to defaultPosition
   * gives BOTTOM|CENTER_HORIZONTAL, and any other value gives TOP|CENTER_HORIZONTAL.
   */
  private void showSponsorshipAd() {
    if (sponsorshipImage == null) {

      sponsorshipImage = (ImageView) findViewById(ViewIds.sponsorshipImage);
      String position = advertising.launchSponsorship.image.position;
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      int gravity = (position.equals(Advertising.LaunchSponsorship.LaunchImage.defaultPosition)) ? Gravity.BOTTOM : Gravity.TOP;
      layoutParams.gravity = gravity | Gravity.CENTER_HORIZONTAL;
      sponsorshipImage.setLayoutParams(layoutParams);
    }

    // The asset is read off the main thread, and onPostExecute sets the image and records the ad
    // view back on the UI thread.
    AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... params) {
        return splashAdManager.readSponsorshipAdAsset();
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        if (sponsorshipImage != null) {
          sponsorshipImage.setImageBitmap(bitmap);
          AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
          tracker.trackAdvertisementView("sponsored_splash");
          tracker.trackScreenViewSponsorshipSplashAdvertisement();
        }
      }
    };
    task.execute();
  }

  /**
   * Onboarding is forced for a new user (new_user defaults to true), or when the config asks for
   * it and it hasn't been forced yet. There must also be something to show. Example: new_user
   * false, did_force_ftue false, shouldForceFTUE true, no regions, hasClosingSection true gives
   * true.
   */
  private boolean needsOnboarding() {
    AppConfig appConfig = AppConfigManager.getInstance().getParentAppConfig();
    boolean forceFTUE = Prefs.getPref("new_user", true)
            || (!Prefs.getPref("did_force_ftue", false)
            && AppConfigManager.getInstance().getShouldForceFTUE());

    boolean hasClosingSection = appConfig.hasClosingSection;
    List<Region> regions = appConfig.regions;
    boolean hasRegions = regions != null && !regions.isEmpty();
    PushBehavior pushBehavior = appConfig.pushBehavior;
    boolean hasSegmentationTags = pushBehavior != null && pushBehavior.pushSegmentationTags != null && !pushBehavior.pushSegmentationTags.isEmpty();
    boolean showFTUECustomizations = !appConfig.getFTUECustomizations().isEmpty();
    return forceFTUE && (hasClosingSection || hasRegions || hasSegmentationTags || showFTUECustomizations);
  }

  /**
   * Setting did_force_ftue stops the config-forced branch of needsOnboarding from firing again.
   */
  private void openOnBoardingActivity() {
    Intent intent = new Intent(this, OnBoardingActivity.class);
    startActivity(intent);
    Prefs.setPref("did_force_ftue", true);
    finish();
  }

  /**
   * Besides building the intent, this stores every value in the static fields and snapshots the
   * NotificationOpened preference for handlePushIntent.
   */
  public static Intent newIntent(Context context, boolean pushIntent, int launchMode, String pushType,
                                 String navigationRoute, String url) {
    LauncherActivity.pushIntent = pushIntent;
    LauncherActivity.navigationRoute = navigationRoute;
    LauncherActivity.url = url;
    LauncherActivity.pushType = pushType;
    launchModeExtra = launchMode;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    notificationOpened = sharedPreferences.getBoolean("NotificationOpened", false);
    Log.d("Onesignal", "initialising new intent123");
    return new Intent(context, LauncherActivity.class)
            .putExtra("push_type", pushType)
            .putExtra("push_intent", pushIntent)
            .putExtra("launch_mode", launchMode)
            .putExtra("navigation_route", navigationRoute)
            .putExtra("url", url);

  }

  public static Intent newIntent(Context context, boolean pushIntent, int launchMode) {
    // Regular push type, with no navigation route and no URL.
    return newIntent(context, pushIntent, launchMode, "push_type_regular", null, null);
  }

  /**
   * The order matters: onboarding wins over everything, then the launch waits for the splash ad. A
   * null splashAdManager, meaning ads are disabled, skips the wait.
   */
  private class LaunchRunnable implements Runnable {
    @Override
    public void run() {
      if (needsOnboarding()) {
        openOnBoardingActivity();
      } else if ((splashAdManager != null) && !splashAdManager.isSplashAdDone(splashAdShowing)) {
        handler.postDelayed(this, 100);
      } else {
        splashAdShowing = false;
        if (launchMode == 2) {
          finish();
        } else {
          openFranklyNewsActivity();
        }
      }
    }
  }

  private void initializeApp() {
    final AppConfigManager configManager = AppConfigManager.getInstance();
    // Callbacks may arrive off the main thread, so both branches go through runOnUiThread before
    // touching views.
    configManager.initialize(new AppConfigManager.InitializationListener() {
      @Override
      public void onInitializationFailed(final String message) {
        // Release builds turn a failed initialization into a RuntimeException. Debug builds show a
        // dialog that can't be cancelled, and its OK button kills the process.
        if (!AppUtils.isDebug()) {
          throw new RuntimeException(message);
        } else {
          //debug mode, show an alert to know there's some
          //critical issue with the backend
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (AppUtils.isDebug()) {
                errorDialog = new AlertDialog.Builder(LauncherActivity.this)
                        .setTitle(StringRes.errorTitle)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(StringRes.okButton, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                          }
                        }).show();
              }
            }
          });
        }

      }

      @Override
      public void onInitialized(final boolean appInitialized) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {

            /*
                In "Main Thread" now...
                 */

            if (appInitialized) {
              ((App) getApplication()).initialize();
            }
            // Advertising is stored in the field so showSponsorshipAd and LaunchRunnable can use
            // it later.
            final AppConfig appConfig = configManager.getAppConfig();
            advertising = appConfig.advertising;
            // The anonymous Runnable is invoked directly with run(), not posted, so its body
            // executes immediately on the main thread.
            new Runnable() {
              @Override
              public void run() {
                if (AppUtils.isAdEnabled(advertising)) {
                  splashAdShowing = true;
                  splashAdManager = SplashAdManager.getInstance(advertising);
                  // Only a SPONSORSHIP result needs the sponsorship image drawn here.
                  SplashAdManager.DisplayResult result = splashAdManager.displaySplashAd(LauncherActivity.this, true);
                  if (result == SplashAdManager.DisplayResult.SPONSORSHIP) {
                    showSponsorshipAd();
                  }
                }
                String language = appConfig.customer.language;
                if (TextUtils.isEmpty(language)) {
                  // An empty or null customer language falls back to EN.
                  language = "EN";//default language
                }
                LocaleUtils localeUtils = LocaleUtils.INSTANCE;
                Context localizedContext = localeUtils.setNewLocale(App.getContext(), language);
                // The localized context replaces the App context, so later App.getContext()
                // callers use the new locale.
                App.setContext(localizedContext);
                AppConfigManager.getInstance().addMyLocation();

                if (AppUtils.isAdEnabled(advertising)) {
                  Advertising.AdNetwork adNetwork = AdNetworkProvider.getAdNetwork();
                  if ((adNetwork != null) && (advertising.nativeAd != null)) {
                    // Example: an adNetworkKey of "/a/b/{AD_TARGET}" becomes "/a/b", then
                    // "/a/b/native".
                    String adUrl = adNetwork.adNetworkKey.replace("/{AD_TARGET}", "");
                    adUrl += "/native";
                    AdClassifier.getInstance()
                            .initialize(advertising.nativeAd, adUrl)
                            .loadAds();
                  }
                }

                // Posted last, so routing starts only after the ad, locale and native ad setup
                // above.
                handler.post(new LaunchRunnable());
              }
            }.run();
          }
        });
      }
    });
  }

  /**
   * Only shows a toast on loss of connectivity; regaining it does nothing.
   */
  private class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      if (!NetworkUtils.isNetworkConnected()) {
        Toast.makeText(App.getContext(), StringRes.noNetworkMessage, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
