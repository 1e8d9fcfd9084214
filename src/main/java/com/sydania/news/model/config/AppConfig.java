/*
 * Holds the app's runtime configuration as read from JSON by Gson, and answers which optional
 * features are on by checking which blocks are present. postInitialize is meant to run once after
 * parsing: it picks the default weather location, appends locations the user saved in Prefs,
 * builds regions from comma lists, fills in missing section colours from parent sections, and
 * copies contact values into the settings map. Until it runs, defaultLocation is unset and
 * getSetting finds nothing. The weather-location methods share the isDefault flags on
 * currentConditionsLocations and the "selected_location" preference, which together decide what
 * getSelectedLocation returns.
 */
package com.sydania.news.model.config;

import android.location.Location;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.config.AppConfigManager;

import app.location.LocationHelper;

import app.res.StringRes;

import app.text.StringUtils;

import app.util.AppUtils;
import app.util.Prefs;

import app.weather.ConditionsProvider;
import app.weather.TrafficMap;
import app.weather.WeatherConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All runtime configurable items are stored here
 */
public final class AppConfig {
  /**
   * 10 × 60 × 1000 = 600,000 milliseconds.
   */
  private static final long AUTO_REFRESH_THRESHOLD_10_MIN_MILLI_SECONDS = 10 * 60 * 1000;
  @SerializedName("tracking") public TrackingConfig tracking;
  @SerializedName("customer") public Customer customer;
  @SerializedName("advertising") public Advertising advertising;
  @SerializedName("search") public SearchConfig search;
  @SerializedName("recommendation") public Recommendation recommendation;
  /**
   * Private because its values reach callers only through getSetting, after postInitialize copies
   * them into settings.
   */
  @SerializedName("connect") private ContactConfig connect;
  @SerializedName("pushBehavior") public PushBehavior pushBehavior;
  @SerializedName("brandCustomization") public BrandCustomization brandCustomization;
  @SerializedName("weather") public WeatherConfig weather;
  @SerializedName("trafficMap") public TrafficMap trafficMap;
  @SerializedName("currentConditionsProviders") public List<ConditionsProvider> currentConditionsProviders;
  @SerializedName("currentConditionsLocations") public List<ConditionsLocation> currentConditionsLocations;
  /**
   * Set in postInitialize to the first configured location, before saved locations are appended;
   * getSelectedLocation falls back to it when no entry is flagged.
   */
  @SerializedName("defaultLocation") private ConditionsLocation defaultLocation;
  @SerializedName("regions") public List<Region> regions;
  @SerializedName("regionalization") public Regionalization regionalization;
  @SerializedName("navigationBar") public List<NavigationItem> navigationBar;
  @SerializedName("firstTimeUserExperience") public List<FtueCustomization> firstTimeUserExperience;
  /**
   * postInitialize calls sections.size() without a null check, so this empty default matters when
   * no sections were set.
   */
  @SerializedName("sections") public List<Section> sections = new ArrayList<>();
  public AppConfigOverlay ccpa;
  /**
   * Keys match the ContactConfig field names copied in postInitialize.
   */
  private Map<String, String> settings = new HashMap<>();
  public boolean abrStreamingEnabled;
  public Boolean crashlyticsEnabled;
  /**
   * Set by postInitialize when any top-level section is a closing section.
   */
  public boolean hasClosingSection = false;

  AppConfig() { }

  public long getNewsAutoRefreshThresholdMilliSec() {
    return AUTO_REFRESH_THRESHOLD_10_MIN_MILLI_SECONDS;
  }

  public boolean searchEnabled() { return search != null; }

  /**
   * All three are required: the block, a default provider and an initialized recommendation.
   */
  public boolean recommendationEnabled() { return recommendation != null && recommendation.getDefaultProvider() != null && recommendation.isInitialized(); }

  public boolean pushEnabled() { return pushBehavior != null; }

  /**
   * Needs non-empty weather blocks, locations and providers; any null or empty list turns weather
   * off.
   */
  public boolean weatherEnabled() { return weather != null && weather.blocks != null && weather.blocks.size() > 0 && currentConditionsLocations != null && currentConditionsLocations.size() > 0 && currentConditionsProviders != null && currentConditionsProviders.size() > 0; }

  /**
   * weatherEnabled runs first and short-circuits, so weather is non-null by the time
   * hasSevereWeatherAlert reads its blocks.
   */
  public boolean severeWeatherHomepageEnabled() { return weatherEnabled() && weather.severeWeatherHomepage && hasSevereWeatherAlert(); }

  private boolean hasSevereWeatherAlert() {
    if (weather.blocks == null) return false;
    for (WeatherConfig.WeatherBlock b : weather.blocks) if ("severe-weather-alert".equals(b.name)) return true;
    return false;
  }

  public boolean radarVisibilityInNavigationMenu() { return weather != null && weather.getRadarBlock() != null && weather.showRadarInNavigationMenu; }

  public boolean trackingEnabled() { return tracking != null; }

  public boolean trafficEnabled() { return trafficMap != null; }

  /**
   * The loop does not break, so if two providers are named "wdt", the later one's key and secret
   * win; with none, both strings are empty.
   */
  public Pair<String, String> getWdtCredentials() {
    Pair<String, String> pair = new Pair<>("","");
    if (currentConditionsProviders != null) {
      for (ConditionsProvider provider : currentConditionsProviders) {
        if (StringUtils.areEqual(provider.name, "wdt")) {
          pair = new Pair<>(provider.credentialsKey, provider.credentialsSecret);
        }
      }
    }
    return pair;
  }

  /**
   * Returns the first provider whose name matches, or null when the list is null, empty or has no
   * match.
   */
  public ConditionsProvider getConditionsProvider(String name) {
    if (currentConditionsProviders != null && currentConditionsProviders.size() > 0) {
      int size = currentConditionsProviders.size();
      for (int i = 0; i < size; i++) {
        ConditionsProvider provider = currentConditionsProviders.get(i);
        if (StringUtils.areEqual(provider.name, name)) {
          return provider;
        }
      }
    }
    return null;
  }

  /**
   * As with the WDT credentials, the last "wsi" provider wins, and the result is empty when there
   * is none.
   */
  public String getWsiServiceId() {
    String serviceId = "";
    if (currentConditionsProviders != null) {
      for (ConditionsProvider provider : currentConditionsProviders) {
        if (StringUtils.areEqual(provider.name, "wsi")) {
          serviceId = provider.serviceId;
        }
      }
    }
    return serviceId;
  }

  /**
   * Only the name is persisted; selectDefaultLocation later matches entries by that name. In
   * multi-region mode each region's list gains the location if equals finds no copy, and only
   * equal entries stay flagged. In single-region mode the location is not added, only flags
   * change, and currentConditionsLocations must be non-null.
   */
  public void setSelectedLocation(ConditionsLocation location) {
    Prefs.setPref("selected_location", location.name);
    HashMap<Region, AppConfig> regionAppConfigsMap = AppConfigManager.getInstance().getRegionAppConfigsMap();
    if (regionAppConfigsMap.size() > 0) { //Multi-region mode
      List<Region> regionList = new ArrayList<>(regionAppConfigsMap.keySet());
      for (Region region : regionList) {
        AppConfig config = regionAppConfigsMap.get(region);
        if (config != null && config.currentConditionsLocations != null) {
          List<ConditionsLocation> conditionsLocations = config.currentConditionsLocations;
          if (!conditionsLocations.contains(location)) conditionsLocations.add(location);
          for (ConditionsLocation conditionsLocation : conditionsLocations) conditionsLocation.isDefault = conditionsLocation.equals(location);
          config.currentConditionsLocations = conditionsLocations;
        }
      }
      AppConfigManager.getInstance().updateRegionConfigsMap(regionAppConfigsMap);
    } else { //Single region mode
      for (ConditionsLocation conditionsLocation : currentConditionsLocations) conditionsLocation.isDefault = conditionsLocation.equals(location);
    }
  }

  /**
   * Example: with entries A (not default) and B (default), B is returned; if none is flagged,
   * defaultLocation is returned, which may be null before postInitialize.
   */
  public ConditionsLocation getSelectedLocation() {
    if (currentConditionsLocations != null) {
      int size = currentConditionsLocations.size();
      ConditionsLocation selectedLocation = null;
      for (int i = 0; i < size; i++) {
        ConditionsLocation l = currentConditionsLocations.get(i);
        if (l.isDefault) {
          selectedLocation = l;
          break;
        }
      }
      if (selectedLocation == null) {
        selectedLocation = defaultLocation;
      }
      return selectedLocation;
    }
    return null;
  }

  /**
   * Expects getSelectedLocation to be non-null. A hidden entry stands for the device position: its
   * coordinates come from LocationHelper, or from defaultLocation's centre when no fix is
   * available.
   */
  public LatLng getSelectedLocationSilently() {
    LatLng centerPoint;
    ConditionsLocation selectedLocation = getSelectedLocation();
    centerPoint = selectedLocation.centerPoint;
    if (selectedLocation.isHidden) {
      Location location = LocationHelper.getInstance().getLocation();
      if (location != null) {
        centerPoint = new LatLng(location.getLatitude(), location.getLongitude());
      } else {
        centerPoint = defaultLocation.centerPoint; //if we can't get my location, default to the default location.
      }
    }
    return centerPoint;
  }

  /**
   * Keeps at most one hidden entry at index 0 by removing an old hidden first item before
   * inserting the new one, then reapplies the stored selection to the reordered list.
   */
  public void addMyLocation() {
    if (currentConditionsLocations == null) return;
    if (currentConditionsLocations.size() > 0) {
      ConditionsLocation firstItem = currentConditionsLocations.get(0);
      if (firstItem.isHidden) currentConditionsLocations.remove(firstItem);
    }
    ConditionsLocation myLocation = new ConditionsLocation(App.getContext().getString(StringRes.my_weather_location));
    myLocation.isHidden = true;
    currentConditionsLocations.add(0, myLocation);
    selectDefaultLocation();
  }

  /**
   * Appends only when the list already has entries; a null or empty list is left unchanged.
   */
  public void addToGlobalLocation(ConditionsLocation conditionsLocation) {
    if (currentConditionsLocations == null) return;
    if (currentConditionsLocations.size() > 0) currentConditionsLocations.add(conditionsLocation);
  }

  /**
   * Returns the first closing section in order, or null.
   */
  public Section getClosingSection() {
    if (sections != null && sections.size() > 0) {
      for (Section section : sections) {
        if (section.isClosing())
          return section;
      }
    }
    return null;
  }

  /**
   * Uses the same first-match rule as getClosingSection and returns that section's background
   * colour, which may be null.
   */
  public Integer getClosingBackgroundColor() {
    if (sections != null && sections.size() > 0) {
      for (Section section : sections) {
        if (section.isClosing())
          return section.backgroundColorValue;
      }
    }
    return null;
  }

  public void postInitialize() {
    if (trafficMap != null) {
      trafficMap.mapOptions.type = 1;
    }
    // The default is taken before saved locations are appended, so it is always a configured entry
    // and never a user-saved one.
    if (currentConditionsLocations != null && currentConditionsLocations.size() > 0) {
      defaultLocation = currentConditionsLocations.get(0);
      defaultLocation.isFeatured = true;
      List<ConditionsLocation> userSavedLocations = getSavedConditionsLocations();
      currentConditionsLocations.addAll(userSavedLocations);
      selectDefaultLocation();
    }
    if (brandCustomization != null) {
      brandCustomization.postInitialize();
    }
    if (AppUtils.isAdEnabled(advertising)) {
      advertising.postInitialize();
    }
    if (weather != null) {
      weather.postInitialize();
    }
    if (regionalization != null) {
      // Lists are matched by index. Example: names "North, South", amsAppIds "a1,a2", logoUrls
      // "u1" give North/a1/u1 and South/a2 with no logo. amsAppIds needs at least as many entries
      // as names. Names and ids are trimmed, but logo URLs are not.
      final String[] names = regionalization.names.split(",");
      final String[] appIds = regionalization.amsAppIds.split(",");
      String[] logoUrls = new String[0];
      String logoUrlsStr = regionalization.logoUrls;
      if (logoUrlsStr != null) logoUrls = logoUrlsStr.split(",");
      ArrayList<Region> regionList = new ArrayList<>(names.length);
      for (int i = 0, length = names.length; i < length; i++) {
        Region region = new Region();
        region.name = names[i].trim();
        region.amsAppId = appIds[i].trim();
        if (logoUrls.length > i) region.logoUrl = logoUrls[i];
        regionList.add(region);
      }
      regions = regionList;
    }

    // Colours cascade downward. Each child runs postInitialize first and then takes any colour it
    // still lacks from its parent. A sub-subsection reads its subsection after that subsection has
    // inherited, so a section's colour can reach two levels down.
    if (sections.size() > 0) {
      for (Section section : sections) {
        section.postInitialize();
        if (section.isHomepage()) section.includeInPager = true;
        if (section.isClosing()) {
          if (!hasClosingSection) hasClosingSection = true;
        }
        section.isWeather();
        List<Section> subSectionList = section.subsections;
        if (subSectionList != null && subSectionList.size() > 0) {
          for (Section subsection : subSectionList) {
            subsection.postInitialize();
            if (subsection.backgroundColorValue == null) subsection.backgroundColorValue = section.backgroundColorValue;
            if (subsection.highlightColorValue == null) subsection.highlightColorValue = section.highlightColorValue;
            if (subsection.timestampColorValue == null) subsection.timestampColorValue = section.timestampColorValue;
            if (subsection.foregroundColorValue == null) subsection.foregroundColorValue = section.foregroundColorValue;

            List<Section> subSubSectionList = subsection.subsections;
            if (subSubSectionList != null && subSubSectionList.size() > 0) {
              for (Section subSubSection : subSubSectionList) {
                subSubSection.postInitialize();
                if (subSubSection.backgroundColorValue == null) subSubSection.backgroundColorValue = subsection.backgroundColorValue;
                if (subSubSection.highlightColorValue == null) subSubSection.highlightColorValue = subsection.highlightColorValue;
                if (subSubSection.timestampColorValue == null) subSubSection.timestampColorValue = subsection.timestampColorValue;
                if (subSubSection.foregroundColorValue == null) subSubSection.foregroundColorValue = subsection.foregroundColorValue;
              }
            }
          }

          // Any subsection not laid out as a vertical list marks the section as mixed
          for (Section section1 : subSectionList) {
            // layoutType is dereferenced directly, so each subsection needs one. The loop stops at
            // the first non-vertical layout.
            if (!section1.layoutType.equals("itemVerticalList")) {
              section.hasDifferentLayoutTypes = true;
              break;
            }
          }
        }
      }
    }

    // Only non-null values are stored, so getSetting returns null for any contact field that is
    // missing.
    if (connect != null) {
      if (connect.newsTipEmail != null) {
        settings.put("newsTipEmail", connect.newsTipEmail);
      }
      if (connect.sharePhotoEmail != null) {
        settings.put("sharePhotoEmail", connect.sharePhotoEmail);
      }
      if (connect.bugReportEmail != null) {
        settings.put("bugReportEmail", connect.bugReportEmail);
      }
      if (connect.callUsPhone != null) {
        settings.put("callUsPhone", connect.callUsPhone);
      }
      if (connect.aboutUsUrl != null) {
        settings.put("aboutUsUrl", connect.aboutUsUrl);
      }
      if (connect.privacyPolicyUrl != null) {
        settings.put("privacyPolicyUrl", connect.privacyPolicyUrl);
      }
      if (connect.tosUrl != null) {
        settings.put("tosUrl", connect.tosUrl);
      }
    }
  }

  /**
   * When a name is stored, each entry is flagged only if its name matches. If none matches,
   * nothing is flagged and getSelectedLocation falls back to defaultLocation. Without a stored
   * name, defaultLocation (or the first entry, when it is unset) is flagged.
   */
  private void selectDefaultLocation() {
    if (Prefs.exists("selected_location")) {
      String selectedLocationName = Prefs.getPref("selected_location", "");
      for (ConditionsLocation location : currentConditionsLocations) {
        location.isDefault = location.name.equals(selectedLocationName);
      }
    } else {
      if (currentConditionsLocations.size() > 0) {
        if (defaultLocation == null) defaultLocation = currentConditionsLocations.get(0);
        defaultLocation.isDefault = true;
      }
    }
  }

  public ConditionsLocation getDefaultLocation() {
    return defaultLocation;
  }

  /**
   * Static and independent of any instance. It parses the JSON list stored under
   * "user_saved_locations", and returns a new empty list when that preference does not exist.
   */
  public static List<ConditionsLocation> getSavedConditionsLocations() {
    List<ConditionsLocation> userSavedLocations;
    Type locationType = new TypeToken<List<ConditionsLocation>>() { }.getType();
    if (Prefs.exists("user_saved_locations")) {
      String string = Prefs.getPref("user_saved_locations", "");
      userSavedLocations = new Gson().fromJson(string, locationType);
    } else userSavedLocations = new ArrayList<>();
    return userSavedLocations;
  }

  /**
   * Never returns null, so callers can iterate without checking.
   */
  public List<FtueCustomization> getFTUECustomizations() {
    if (firstTimeUserExperience == null) return new ArrayList<>();
    else return firstTimeUserExperience;
  }

  /**
   * Returns null for unknown keys and for every key before postInitialize has run.
   */
  public String getSetting(String key) {
    return settings.get(key);
  }

}
