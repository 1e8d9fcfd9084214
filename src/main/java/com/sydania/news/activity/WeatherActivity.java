/*
 * Hosts a WeatherFragment, applying the weather config's ad settings and the brand's background
 * colour. Back presses go to the fragment first. LocationHelper is connected while the activity is
 * started and sees activity and permission results before the base class, and each start logs a
 * weather screen view.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.weather.WeatherConfig;
import app.location.LocationHelper;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.ui.WeatherFragment;

import com.sydania.news.model.config.BrandCustomization;

public final class WeatherActivity extends BaseActivity {

    private WeatherFragment weatherFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("100","Inside Activity result data" + requestCode);

        // LocationHelper gets the first chance at the result, and only unhandled results reach the
        // base class.
        if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the back press; only otherwise does the
        // activity handle it normally.
        if (!weatherFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeatherConfig weatherConfig = AppConfigManager.getInstance().getAppConfig().weather;

        // With no weather config, ad preference and banner target keep the base class's defaults.
        if (weatherConfig != null) {
            applyAdsPreference(!weatherConfig.showAds);
            setBannerAdTarget(weatherConfig.getAdTarget());
        }

        setContentView(LayoutRes.weather);

        LinearLayout container = (LinearLayout) findViewById(ViewIds.weatherBackground);
        BrandCustomization customization = AppConfigManager.getInstance().getAppConfig().brandCustomization;

        // Without brand customization the layout's own background stays.
        if (customization != null) {
            container.setBackgroundColor(customization.primaryBackgroundColorInt);
        }

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        ImageView closeIcon = (ImageView) findViewById(ViewIds.closeButton);
        setSupportActionBar(toolbar);
        setupCloseButton(closeIcon);
        configureActionBar();

        // A fresh start adds the fragment under its class simple name. After recreation the
        // FragmentManager restores it, so it is found by that same tag rather than added twice.
        if (savedInstanceState == null) {
            weatherFragment = new WeatherFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ViewIds.fragmentContainer, weatherFragment, WeatherFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        else {
            weatherFragment = (WeatherFragment) getSupportFragmentManager()
                    .findFragmentByTag(WeatherFragment.class.getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!LocationHelper.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop.
        LocationHelper.getInstance().connect(this);
        // Logged on every start, including returns from the background.
        AnalyticsTracker.INSTANCE.trackScreenViewWeather();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationHelper.getInstance().disconnect(this);
    }

    @Override
    protected InterstitialType getInterstitialType() {
        return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

}
