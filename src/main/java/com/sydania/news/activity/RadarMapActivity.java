/*
 * Shows the radar map for a conditions location. onCreate resolves the location by the name in the
 * intent, falling back to the selected location. It then reads the map config from the radar block
 * and adds a MapFragment, or finishes when there is no radar block. onPostCreate loads the map,
 * first fetching the device location through LocationHelper when the location is hidden.
 * LocationHelper is connected in onStart, disconnected in onStop, and gets first refusal on
 * activity and permission results.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

import app.config.AppConfigManager;

import app.location.LocationHelper;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.weather.WeatherConfig;

/**
 * Display the radar map page.
 */
public final class RadarMapActivity extends BaseActivity {
  private AppConfig appConfig;
  private ConditionsLocation conditionsLocation;
  private MapConfig mapConfig;
  private MapFragment mapFragment;
  /**
   * Relies on mapConfig and mapFragment, both set in onCreate.
   */
  private void loadRadarMap(final ConditionsLocation conditionsLocation) {
    mapFragment.loadRadarMap(mapConfig, conditionsLocation, false);

  }

  public static Intent newIntent(final Context context,
    final String conditionsLocationName) {
    return new Intent(context, RadarMapActivity.class)
      .putExtra("location_name", conditionsLocationName);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    //pass along to the location helper if any of the activities involve resolving a user/app location setting
    LocationHelper locationHelper = LocationHelper.getInstance();
    // The helper returns true when it consumed the result; only unconsumed results reach super.
    if (!locationHelper.onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(final Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    appConfig = AppConfigManager.getInstance().getAppConfig();
    String conditionsLocationName = getIntent().getStringExtra("location_name");

    // Exact, case-sensitive name match; the first match wins.
    if (!TextUtils.isEmpty(conditionsLocationName)) {
      for (ConditionsLocation locationProcess : appConfig.currentConditionsLocations) {
        if (locationProcess.name.equals(conditionsLocationName)) {
          conditionsLocation = locationProcess;
          break;
        }
      }
    }
    if (conditionsLocation == null) {
      // Covers both a missing name and a name with no match.
      conditionsLocation = appConfig.getSelectedLocation();
    }
    //the config may have no radar block
    WeatherConfig.WeatherBlock weatherBlock = appConfig.weather.getRadarBlock();
    if (weatherBlock != null) {
      mapConfig = weatherBlock.radar.fromPersistence();

      // applyAdsPreference gets the negation of showAds.
      applyAdsPreference(!mapConfig.showAds);
      setBannerAdTarget(mapConfig.getAdTarget());

      setContentView(LayoutRes.radarMap);

      Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
      ImageView toolbarIcon = (ImageView) findViewById(ViewIds.toolbarLogo);
      setSupportActionBar(toolbar);
      loadRegionLogo(toolbarIcon);
      configureActionBar();

      //now put in the map fragment
      mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(ViewIds.mapContainer);
      if (mapFragment == null) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mapFragment = MapFragment.newInstance(2);
        fragmentTransaction.add(ViewIds.mapContainer, mapFragment);
        fragmentTransaction.commit();
      }
    } else {
      Log.e("RadarMapActivity", "No radar map block found. finish activity");
      // mapFragment stays null, so onPostCreate skips loading.
      finish();
    }
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (mapFragment != null) {
      // A hidden location takes its center from the device, fetched asynchronously.
      if (conditionsLocation.isHidden) {
        //ask for location and get it asynchronously
        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.connect(this);
        locationHelper.initLocation(new LocationHelper.LocationInitListener() {
          @Override
          public void onInit() {
            Location location = LocationHelper.getInstance().getLocation();
            if (location != null) {
              //update our conditionsLocation with the new conditionsLocation points
              LatLng updatedCenter = new LatLng(location.getLatitude(), location.getLongitude());
              // The device position becomes the location's new center before the map loads.
              conditionsLocation.setCenterPoint(updatedCenter);
              loadRadarMap(conditionsLocation);
            } else {
              //no location can be found, just load default
              loadRadarMap(appConfig.getDefaultLocation());
            }

            // The asynchronous path records its own screen view once the map load starts.
            mapFragment.trackScreenView(mapConfig.defaultLayer, mapConfig.defaultOverlays, 2);
          }
        });
      } else {
        //we already have the conditionsLocation we want, just load
        loadRadarMap(conditionsLocation);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    //pass along to the location helper if any of the activities involve resolving a user/app location setting
    LocationHelper locationHelper = LocationHelper.getInstance();
    if (!locationHelper.onRequestPermissionResult(requestCode, permissions, grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    LocationHelper locationHelper = LocationHelper.getInstance();
    // Connected on every start and paired with disconnect in onStop. onPostCreate also connects
    // before a hidden-location lookup.
    locationHelper.connect(this);
    // Records a screen view each time the activity becomes visible.
    mapFragment.trackScreenView(mapConfig.defaultLayer, mapConfig.defaultOverlays, 2);
  }

  @Override
  protected void onStop() {
    super.onStop();
    LocationHelper locationHelper = LocationHelper.getInstance();
    locationHelper.disconnect(this);
  }

  @Override
  protected InterstitialType getInterstitialType() {
    return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
  }
}
