/*
 * Shows a traffic map in a MapFragment for the configured location. The map options are read from
 * config at creation and decide ad visibility and the banner target. After creation, a hidden
 * selected location is centred on the device's position when one is available, or replaced by the
 * default location when it is not; a visible selected location is shown directly. LocationHelper
 * is connected while the activity is started and gets the first chance at activity and permission
 * results.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfigManager;
import app.location.LocationHelper;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

public final class TrafficMapActivity extends BaseActivity {

    private MapFragment mapFragment;
    private MapConfig mapConfig;
    private AppConfig appConfig;

    /**
     * Requires mapFragment, which onCreate either finds or adds.
     */
    private void showTrafficMap(ConditionsLocation location) {
        mapFragment.loadTrafficMap(mapConfig, location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LocationHelper handles its own request codes, and only unhandled results reach the base
        // class.
        if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appConfig = AppConfigManager.getInstance().getAppConfig();
        mapConfig = appConfig.trafficMap.mapOptions.fromPersistence();
        // The argument means "hide ads", hence the negation of showAds.
        applyAdsPreference(!mapConfig.showAds);
        setBannerAdTarget(mapConfig.getAdTarget());

        setContentView(LayoutRes.trafficMap);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        ImageView closeIcon = (ImageView) findViewById(ViewIds.closeButton);
        setSupportActionBar(toolbar);
        setupCloseButton(closeIcon);
        configureActionBar();

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the FragmentManager has already restored the fragment, so it is reused
        // rather than adding a second map.
        mapFragment = (MapFragment) fm.findFragmentById(ViewIds.mapContainer);
        if (mapFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();

            mapFragment = MapFragment.newInstance(1);

            transaction.add(ViewIds.mapContainer, mapFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onStart, so LocationHelper is already connected here.
        final ConditionsLocation selectedLocation = appConfig.getSelectedLocation();

        if (selectedLocation.isHidden) {
            LocationHelper.getInstance().connect(this);
            LocationHelper.getInstance().initLocation(new LocationHelper.LocationInitListener() {
                @Override
                public void onInit() {
                    Location phoneLocation =
                            LocationHelper.getInstance().getLocation();

                    if (phoneLocation != null) {
                        LatLng center =
                                new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude());
                        // Changes the centre of the selected location object taken from the app
                        // config, then shows it.
                        selectedLocation.setCenterPoint(center);
                        showTrafficMap(selectedLocation);
                    }
                    else {
                        // Falls back to the configured default location when the device gives no
                        // position.
                        showTrafficMap(appConfig.getDefaultLocation());
                    }

                    // For a hidden location the screen view is logged again once the location is
                    // set, in addition to the one in onStart.
                    mapFragment.trackScreenView(
                            mapConfig.defaultLayer,
                            mapConfig.defaultOverlays,
                            1);
                }
            });
        }
        else {
            showTrafficMap(selectedLocation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to LocationHelper first, and only unhandled ones reach the base
        // class.
        if (!LocationHelper.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationHelper.getInstance().connect(this);
        mapFragment.trackScreenView(
                mapConfig.defaultLayer,
                mapConfig.defaultOverlays,
                1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the connect in onStart, so location updates stop while the activity is
        // stopped.
        LocationHelper.getInstance().disconnect(this);
    }

    @Override
    protected InterstitialType getInterstitialType() {
        return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
    }
}
