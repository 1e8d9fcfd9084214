/*
 * Shows the rain radar map. It resolves the conditions location from the intent name like the
 * radar page, with the selected location as fallback. It needs the config's radar block and
 * finishes without it. Ads follow the block's map config, and a RainRadarMapFragment is centered
 * on the location's centerPoint.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.fragment.RainRadarMapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

import app.config.AppConfigManager;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.weather.WeatherConfig;

/**
 * Display the rain radar map page.
 */
public class RainRadarMapActivity extends BaseActivity {
  private AppConfig appConfig;
  private ConditionsLocation conditionsLocation;
  private MapConfig mapConfig;
  private RainRadarMapFragment rainRadarMapFragment;

  public static Intent newIntent(final Context context,
                                 final String conditionsLocationName) {
    return new Intent(context, RainRadarMapActivity.class)
            .putExtra("location_name", conditionsLocationName);
  }

  @Override
  protected void onCreate(final Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    appConfig = AppConfigManager.getInstance().getAppConfig();
    String conditionsLocationName = getIntent().getStringExtra("location_name");

    // Exact, case-sensitive name match; the first match wins, and an empty or missing name goes
    // straight to the fallback.
    if (!TextUtils.isEmpty(conditionsLocationName)) {
      for (ConditionsLocation locationProcess : appConfig.currentConditionsLocations) {
        if (locationProcess.name.equals(conditionsLocationName)) {
          conditionsLocation = locationProcess;
          break;
        }
      }
    }
    if (conditionsLocation == null) {
      conditionsLocation = appConfig.getSelectedLocation();
    }
    //the config may have no radar block
    WeatherConfig.WeatherBlock weatherBlock = appConfig.weather.getRadarBlock();
    if (weatherBlock != null) {
      mapConfig = weatherBlock.radar.fromPersistence();

      // applyAdsPreference gets the negation of showAds, and the banner targets the map config's
      // ad target.
      applyAdsPreference(!mapConfig.showAds);
      setBannerAdTarget(mapConfig.getAdTarget());

      setContentView(LayoutRes.radarMap);

      Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
      ImageView toolbarIcon = (ImageView) findViewById(ViewIds.toolbarLogo);
      setSupportActionBar(toolbar);
      loadRegionLogo(toolbarIcon);
      configureActionBar();
      //now put in the map fragment
      if (saveInstanceState == null) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        rainRadarMapFragment = RainRadarMapFragment.newInstance(conditionsLocation.centerPoint);
        fragmentTransaction.add(ViewIds.mapContainer, rainRadarMapFragment);
        fragmentTransaction.commit();
      } else {
        rainRadarMapFragment = (RainRadarMapFragment) getSupportFragmentManager()
                .findFragmentById(ViewIds.mapContainer);
      }
    } else {
      Log.e("RainRadarMapActivity", "No radar map block found. finish activity");
      // Without a radar block nothing is laid out and the activity closes at once.
      finish();
    }

  }
}
