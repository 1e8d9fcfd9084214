/*
 * Shows the weather for one location as a vertical stack of block views, built in the order given
 * by the configured weather blocks. Loading starts in onActivityCreated. loadWeather picks the
 * location, using GPS for hidden locations, and fetchWeatherForLocation asks the WDT parser or a
 * WSI background task for a report. Either path ends in populateWsiWeatherBlocks on success or
 * showError on failure. An RSS today's-forecast and a video feed load in parallel and are inserted
 * later at child indexes recorded during population. reload cancels all loads, clears the
 * container and starts over. A location list lets the user switch, delete, add or make-default
 * locations, and a local broadcast keeps other instances in step.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.SearchLocationActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.ForecastProfile;
import com.sydania.news.core.model.weather.ForecastSummary;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.fragment.RainRadarMapFragment;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.VideoTimestamp;
import com.sydania.news.widget.VideoWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import app.analytics.AnalyticsTracker;
import app.fetch.FeedFetcher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.weather.ConditionsProvider;
import app.weather.WeatherConfig;
import app.config.AppConfigManager;
import app.feed.ContentItem;
import app.feed.VideoItem;
import app.locale.LocaleUtils;
import app.location.LocationHelper;
import app.push.SevereWeatherPush;
import app.res.ColorRes;
import app.res.DimenIds;
import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.StyleRes;
import app.res.ViewIds;
import app.text.StringUtils;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.ViewUtils;
import app.weather.RssWeatherParser;
import app.weather.WdtWeatherParser;
import app.weather.WeatherLookups;
import app.weather.WsiWeatherParser;
import weather.WeatherLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public final class WeatherFragment extends Fragment {

  /**
   * Equals 900000 ms. onResume reloads once the shown data is at least this old.
   */
  private static final long RELOAD_INTERVAL = 15 * 60 * 1000; // in milliseconds

  /**
   * Location key handed to each alert view. It normally holds "lat,lng" (for example
   * "40.7,-74.0"), but it is replaced by the location name or description when WSI searches by
   * text.
   */
  private String coordinates;

  private AppConfig appConfig;
  /**
   * The location whose data is being loaded or shown. loadWeather copies it from overrideLocation.
   */
  private ConditionsLocation currentLocation;
  /**
   * The location picked in the list. When null, the next loadWeather falls back to the configured
   * selected location and stores it here, so it is non-null after any load has started.
   */
  private ConditionsLocation overrideLocation;
  private WeatherConfig weatherSettings;
  /**
   * Found by name in fetchWeatherForLocation and used by RssForecastTask when it inserts the late
   * forecast view. It keeps its last value across reloads.
   */
  private WeatherConfig.WeatherBlock todaysForecastBlock;

  /**
   * Report from the last successful load. Every add* block builder reads from it, so they may only
   * run after populateWsiWeatherBlocks has set it.
   */
  private WeatherReport weatherReport;

  private SwipeRefreshLayout swipeRefresh;
  private LinearLayout locationPicker;
  /**
   * Cleared by reload. Block views are appended to it in config order, and late views are inserted
   * at recorded child indexes.
   */
  private LinearLayout contentContainer; // the part we are gonna be updating and inserting/removing blocks
  private LinearLayout contentLayout; // hidden while loading or on error
  private RelativeLayout locationBar;
  private FrameLayout cardFrame;
  private FrameLayout headerFrame;
  private ListView locationList;

  private CustomTextView locationText;
  private CustomTextView locationStatusText;
  private CustomTextView errorText;
  private ProgressBar progressBar;

  /**
   * Set true only in populateWsiWeatherBlocks. It gates the stale-data reload in onResume, so a
   * failed load is not retried automatically on resume.
   */
  private boolean dataLoaded = false;
  /**
   * True from loadWeather until populateWsiWeatherBlocks or showError. While it is set, swipe
   * refresh and broadcast reloads are ignored.
   */
  private boolean refreshing = false;
  /**
   * Wall-clock milliseconds of the last successful population, compared with RELOAD_INTERVAL in
   * onResume.
   */
  private long lastUpdateTime = 0;

  /**
   * Empty view that holds the video block's slot until VideoFeedTask replaces it.
   */
  private View videoPlaceholder;

  /**
   * Created eagerly with an empty list, so the list shows no rows until showLocationList fills it.
   */
  private LocationAdapter locationAdapter = new LocationAdapter();

  // currently displayed video
  private WeatherVideoView videoView;

  // playback position returned from the full screen video
  private long videoStartPosition = 0;

  // background tasks
  private WsiForecastTask wsiTask;
  private WdtWeatherParser wdtParser;
  private RssForecastTask rssTask;
  private VideoFeedTask videoTask;

  /**
   * Set by RssForecastTask once a forecast profile arrives. populateWsiWeatherBlocks then adds the
   * view directly instead of leaving a slot.
   */
  private boolean todaysForecastLoaded = false; // todays forecast is loaded async
  /**
   * Child index where the today's forecast view belongs, or -1 while population has not reached
   * that block. reload resets it to -1.
   */
  private int todaysForecastIndex = -1;
  /**
   * Child index of the video placeholder. VideoFeedTask inserts the player here.
   */
  private int videoIndex = -1;
  private ForecastProfile todaysForecast;

  /**
   * Created on the first population after a view is made, reused by later reloads, and nulled in
   * onDestroyView so a new view hierarchy gets new instances.
   */
  private RadarMapView radarMapView;
  private RainRadarView rainRadarView;


  // Broadcast Receivers

  /**
   * Receives a local broadcast from other weather fragments when the selected location
   * has changed.
   */
  private final BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // make sure the event was sent from other fragments not this one
      int id = intent.getIntExtra("broadcast_update_weather_sender_id", 0);
      // getIntExtra returns 0 when the extra is missing, so id > 0 filters out intents without a
      // sender. Comparing with getId() drops this fragment's own broadcast. Clearing
      // overrideLocation makes the reload use the newly saved default instead of the location
      // picked here.
      if(id > 0 && id != getId() && !refreshing) {
        overrideLocation = null;
        reload();
      }
    }
  };


  // Helpers

  private void broadcastWeatherUpdate() {
    // The sender id lets each receiving fragment ignore its own broadcast. See
    // weatherUpdateReceiver.
    Intent update = new Intent("broadcast_update_weather");
    update.putExtra("broadcast_update_weather_sender_id", getId());
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(update);
  }

  /**
   * Compares by name only, so picking the location already shown just closes the list.
   * overrideLocation is dereferenced here, which relies on loadWeather having set it, as it does
   * before any data is shown.
   */
  private void selectLocation(ConditionsLocation location) {
    hideLocationList();

    if(!StringUtils.equals(location.name, overrideLocation.name))
    {
      overrideLocation = location;
      locationText.setText(location.name);

      // need to check if this selected location is my location and used
      // set button text based on that
      int statusTextResource = (StringUtils.equals(
        appConfig.getSelectedLocation().name, location.name)) ? StringRes.location_default : StringRes.location_make_default;
      locationStatusText.setText(statusTextResource);

      reload();
    }
  }

  /**
   * Caps the number of daily rows. The cap is the location's dailyForecastCount, else the daily
   * block's dayCount, else 10. A zero or negative setting falls through to the next source.
   * Example: dailyForecastCount 7 with 10 days available returns 7, and with 5 available returns
   * 5. It reads currentLocation at call time, so it must run after loadWeather has set it.
   */
  private int limitForecastCount(int availableCount) {
    int maxForecastCount = 10;
    if(currentLocation != null && currentLocation.dailyForecastCount > 0) {
      maxForecastCount = currentLocation.dailyForecastCount;
    } else {
      WeatherConfig.WeatherBlock block = appConfig.weather.getDailyForecastBlock();
      if(block != null && block.dayCount > 0) {
        maxForecastCount = block.dayCount;
      }
    }

    if(availableCount >= maxForecastCount) {
      return maxForecastCount;
    } else {
      return availableCount;
    }
  }

  private void hideLocationList() {
    // Swapping in an empty list drops every row before the list is hidden. showLocationList
    // repopulates from the config each time.
    locationAdapter.setLocations(Collections.<ConditionsLocation>emptyList());
    locationAdapter.notifyDataSetChanged();
    locationList.setVisibility(View.GONE);
  }

  // Adding data to content

  private void addConditionsView(WeatherConfig.WeatherBlock block) {
    // The conditions view takes the current observation for the icon, temperature and sky, and
    // today's daily forecast for the high and low. Colors come from the block config.
    CurrentConditionsView view = new CurrentConditionsView(getActivity());
    view.setCurrentObservation(weatherReport.getCurrentObservation());
    view.setTodayForecast(weatherReport.getTodayForecast());
    view.setBackgroundColor(block.backgroundColor);
    view.setForegroundColor(block.foregroundColor);

    contentContainer.addView(view);
  }

  private void addDailyForecastView(WeatherConfig.WeatherBlock block) {
    // DailyForecastView limits the rows itself through limitForecastCount.
    DailyForecastView view = new DailyForecastView(getActivity(), weatherReport.getDailyForecasts(), block.foregroundColor);
    view.setBackgroundColor(block.backgroundColor);

    contentContainer.addView(view);
  }

  private void addDetailedReadings(WeatherConfig.WeatherBlock block) {
    // Each configured detail name is matched after trimming. A name with no case leaves
    // displayName null and produces no row. Each provider marks missing values with its own
    // sentinel, checked per case: 0 for pressure, -1000 for feels like and dew point, -1 for
    // humidity and wind direction, and an empty string for wind speed. A missing value still shows
    // a row with the not-available text.
    if(block == null) return;

    CurrentObservation observation = weatherReport.getCurrentObservation();
    List<String> details = block.details;

    if(details != null && observation != null) {

      for(String name : details) {
        String displayName = null;
        String displayValue = null;

        // Uses the application context's resources, so labels do not depend on the fragment still
        // being attached.
        Resources r = App.getContext().getResources();

        switch(name.trim()) {
          case "Pressure" :
            displayName = r.getString(StringRes.label_pressure);
            float pressure = observation.getPressure();

            if(pressure != 0f) { // 0 indicates the value is missing
              displayValue = r.getString(StringRes.format_pressure, pressure);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Heat Index" :
            // The Fahrenheit or Celsius variant is chosen from the weather settings, as in the
            // other temperature cases.
            int heatIndex = weatherSettings.isFahrenheit() ?
              observation.getHeatIndexF() : observation.getHeatIndexC();
            displayName = r.getString(StringRes.label_heat_index);
            displayValue = r.getString(StringRes.format_degrees, heatIndex);
            break;
          case "Wind Chill" :
            int windChill = weatherSettings.isFahrenheit() ?
              observation.getWindChillF() : observation.getWindChillC();
            displayName = r.getString(StringRes.label_wind_chill);
            displayValue = r.getString(StringRes.format_degrees, windChill);
            break;
          case "Feels Like" :
            int feelsLike = weatherSettings.isFahrenheit() ?
              observation.getFeelsLikeF() : observation.getFeelsLikeC();
            displayName = r.getString(StringRes.label_feels_like);
            if(feelsLike != -1000) { // -1000 indicates the value is missing
              displayValue = r.getString(StringRes.format_degrees, feelsLike);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Dew Point" :
            int dewPoint = weatherSettings.isFahrenheit() ?
              observation.getDewPointF() : observation.getDewPointC();
            displayName = r.getString(StringRes.label_dew_point);
            if(dewPoint != -1000) { // -1000 indicates the value is missing
              displayValue = r.getString(StringRes.format_degrees, dewPoint);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Humidity" :
            int humidity = observation.getHumidity();
            displayName = r.getString(StringRes.label_humidity);
            if(humidity != -1) { // -1 indicates the value is missing
              displayValue = r.getString(StringRes.format_percent, humidity);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Visibility" :
            displayName = r.getString(StringRes.label_visibility);
            displayValue = r.getString(StringRes.format_visibility, observation.getVisibility());
            break;
          case "Wind Speed" :
            displayName = r.getString(StringRes.label_wind_speed);
            String windSpeed = observation.getWindSpeedMph();
            // An empty speed string stands for a missing reading here. For the gust, null is also
            // treated as missing.
            if(!windSpeed.isEmpty()) {
              displayValue = r.getString(StringRes.format_speed_mph, windSpeed);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Wind Gust Speed" :
            displayName = r.getString(StringRes.label_wind_gust);
            String windGust = observation.getWindGustSpeedMph();
            if(windGust != null && !windGust.isEmpty()) {
              displayValue = r.getString(StringRes.format_speed_mph, windGust);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }
            break;
          case "Wind Direction" :
            displayName = r.getString(StringRes.label_wind_direction);
            int windDirection = observation.getWindDirectionDegree();

            if(windDirection != -1) {
              displayValue = r.getString(StringRes.format_degrees, windDirection);
            } else {
              displayValue = r.getString(StringRes.not_available);
            }

            break;
          case "Precipitation" :
            displayName = r.getString(StringRes.label_precipitation);
            // Unlike the other details, this value comes from today's daily forecast rather than
            // from the current observation.
            int precipitationPercent = weatherReport.getTodayForecast().getPrecipitationChance();
            displayValue = r.getString(StringRes.format_percent, precipitationPercent);
            break;
          case "3 Hour Precipitation" :
            displayName = r.getString(StringRes.label_precipitation_3h);
            displayValue = r.getString(StringRes.format_precipitation, observation.getThreeHoursPrecipitation());
            break;
          case "6 Hour Precipitation" :
            displayName = r.getString(StringRes.label_precipitation_6h);
            displayValue = r.getString(StringRes.format_precipitation, observation.getSixHoursPrecipitation());
            break;
          case "24 Hour Precipitation" :
            displayName = r.getString(StringRes.label_precipitation_24h);
            displayValue = r.getString(StringRes.format_precipitation, observation.getTwentyFourHoursPrecipitation());
            break;
        }

        // don't make detailed reading that is missing
        if(displayName != null) {
          DetailReadingView view = new DetailReadingView(getActivity());
          view.setNameAndValue(displayName, displayValue);
          view.setBackgroundColor(block.backgroundColor);
          view.setForegroundColor(block.foregroundColor);
          contentContainer.addView(view);
        }
      }
    }
  }

  /**
   * Clears both flags, so a later swipe or broadcast can start a new load. Because dataLoaded is
   * false, onResume will not reload on its own. The content stays hidden until a successful
   * population shows it again.
   */
  private void showError() {
    dataLoaded = false;
    refreshing = false;
    if(swipeRefresh.isRefreshing()) {
      swipeRefresh.setRefreshing(false);
    }
    progressBar.setVisibility(View.GONE);
    contentLayout.setVisibility(View.GONE);
    errorText.setVisibility(View.VISIBLE);

  }

  private void addHourlyForecast(WeatherConfig.WeatherBlock block) {
    // The adapter copies the hour list and shows every hour with no cap, unlike the daily view.
    HourlyForecastView hourlyView = new HourlyForecastView(getActivity(), weatherReport.getHourForecasts(), block.foregroundColor);
    hourlyView.setBackgroundColor(block.backgroundColor);

    contentContainer.addView(hourlyView);
  }

  private void updateHeader() {
    // Falls back to the city name from the report when the configured location has no name.
    locationText.setText(!TextUtils.isEmpty(currentLocation.name) ? currentLocation.name : weatherReport.getCity().getName());

    BrandCustomization brandCustomization = appConfig.brandCustomization;
    if(brandCustomization != null) {
      locationText.setTextColor(brandCustomization.primaryForegroundColorInt);
      locationStatusText.setTextColor(brandCustomization.primaryForegroundColorInt);

      locationBar.setBackgroundColor(brandCustomization.primaryBackgroundColorInt);

      // The header tint is the brand background made 1.3 times brighter, then given 0.98 alpha, so
      // it sits slightly lighter than the location bar.
      int lighterColor = ColorUtils.adjustColorBrightness(brandCustomization.primaryBackgroundColorInt, 1.3f);
      int headerColor = ColorUtils.adjustAlpha(lighterColor, 0.98f);
      headerFrame.setBackgroundColor(headerColor);
    }

    // Listeners are set again on each population and replace the earlier ones, so they always see
    // the current fields.
    locationPicker.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Toggle location list
        if(locationList.getVisibility() == View.VISIBLE) {
          hideLocationList();
        } else {
          showLocationList();
        }
      }
    });

    // The status style is chosen by comparing the shown text with the localized "default" string.
    // The text itself was set earlier by selectLocation, loadWeather or a delete.
    if(StringUtils.equals(locationStatusText.getText(), getString(StringRes.location_default))) {
      locationStatusText.setTextAppearance(getContext(), StyleRes.LocationStatusSelected);
      locationStatusText.setBackgroundColor(ColorUtils.getPrimaryColor());
    } else {
      locationStatusText.setTextAppearance(getContext(), StyleRes.LocationStatus);
      locationStatusText.setBackgroundColor(getResources().getColor(ColorRes.location_status_background));
    }
    locationStatusText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Only the "make default" state acts. It saves overrideLocation as the selected location,
        // re-subscribing severe weather pushes, and hands the current report to WeatherLoader. It
        // then restyles the status and broadcasts, so other weather fragments reload with the new
        // default.
        if(StringUtils.equals(locationStatusText.getText(), getString(StringRes.location_make_default))) {
          changeSelectedLocation(overrideLocation, true);

          WeatherLoader.getInstance().setWeatherForecast(weatherReport);

          locationStatusText.setText(getString(StringRes.location_default));
          locationStatusText.setTextAppearance(getContext(), StyleRes.LocationStatusSelected);
          locationStatusText.setBackgroundColor(ColorUtils.getPrimaryColor());
          locationStatusText.setBackgroundColor(ColorUtils.getPrimaryColor());

          broadcastWeatherUpdate();
        }
      }
    });
  }

  private void addRadarMap(WeatherConfig.WeatherBlock block) {
    // create once, reload when coming back
    if(radarMapView == null) {
      radarMapView = new RadarMapView(getActivity(), block);
      radarMapView.setBackgroundColor(block.backgroundColor);
    } else {
      radarMapView.reloadMap();
    }
    contentContainer.addView(radarMapView);
  }

  private void addRainRadar(WeatherConfig.WeatherBlock block) {
    // create once, reload when coming back
    if(rainRadarView == null) {
      rainRadarView = new RainRadarView(getActivity(), block);
      rainRadarView.setBackgroundColor(block.backgroundColor);
    } else {
      rainRadarView.loadMap();
    }
    contentContainer.addView(rainRadarView);
  }

  private void addSevereWeatherAlerts(WeatherConfig.WeatherBlock block) {
    // Alerts are grouped by category string and then added in a fixed order: warnings, watches,
    // advisories, and then any other category. Only the first view of each group shows the section
    // heading (i == 0). For example, two warnings and one watch produce three views, with headings
    // on the first warning and on the watch.
    List<WeatherAlert> alerts = weatherReport.getWeatherAlerts();

    List<WeatherAlert> warnings = new ArrayList<>();
    List<WeatherAlert> watches = new ArrayList<>();
    List<WeatherAlert> advisories = new ArrayList<>();
    List<WeatherAlert> others = new ArrayList<>();

    // group the alerts by category
    for(WeatherAlert alert : alerts) {
      String category = alert.getCategory();
      switch(category) {
        case "warning" :
          warnings.add(alert);
          break;
        case "watch" :
          watches.add(alert);
          break;
        case "advisory" :
          advisories.add(alert);
          break;
        default :
          others.add(alert);
          break;
      }
    }

    // warnings
    int count = warnings.size();
    for(int i = 0; i < count; i++) {
      WeatherAlertView v = new WeatherAlertView(getActivity());
      WeatherAlert a = warnings.get(i);
      v.setBackgroundColor(weatherSettings.warningColor);
      // -1 is passed as the text color; as an ARGB int it is opaque white.
      v.setWeatherAlert(coordinates, a, i == 0, -1, getString(StringRes.alert_section_warning));
      contentContainer.addView(v);
    }

    // watches
    count = watches.size();
    for(int i = 0; i < count; i++) {
      WeatherAlertView v = new WeatherAlertView(getActivity());
      WeatherAlert a = watches.get(i);
      v.setBackgroundColor(weatherSettings.watchColor);
      v.setWeatherAlert(coordinates, a, i == 0, -1, getString(StringRes.alert_section_watch));
      contentContainer.addView(v);
    }

    // advisories
    count = advisories.size();
    for(int i = 0; i < count; i++) {
      WeatherAlertView v = new WeatherAlertView(getActivity());
      WeatherAlert a = advisories.get(i);
      v.setBackgroundColor(weatherSettings.advisoryColor);
      v.setWeatherAlert(coordinates, a, i == 0, -1, getString(StringRes.alert_section_advisory));
      contentContainer.addView(v);
    }

    // others
    count = others.size();
    for(int i = 0; i < count; i++) {
      WeatherAlertView v = new WeatherAlertView(getActivity());
      WeatherAlert a = others.get(i);
      // Uncategorized alerts share the advisory background color.
      v.setBackgroundColor(weatherSettings.advisoryColor);
      v.setWeatherAlert(coordinates, a, i == 0, -1, getString(StringRes.alert_section_other));
      contentContainer.addView(v);
    }
  }

  private void addSunAndMoon(WeatherConfig.WeatherBlock block) {
    // Skips the block when the report has no today's forecast or no sunrise, so SunMoonView always
    // gets a non-null sunrise.
    if (weatherReport.getTodayForecast() == null || weatherReport.getTodayForecast().getSunrise() == null) {
      return; // no provider sends sun and moon times yet
    }
    SunMoonView sunMoonView = new SunMoonView(getActivity());
    sunMoonView.setTodayForecast(weatherReport.getTodayForecast());
    sunMoonView.setBackgroundColor(block.backgroundColor);
    sunMoonView.setForegroundColor(block.foregroundColor);

    contentContainer.addView(sunMoonView);
  }

  private void addTodaysForecast(int index, WeatherConfig.WeatherBlock block, ForecastProfile todaysForecast) {
    // A profile without a description is not shown. Inserting at the given index puts the view at
    // its configured place even when the RSS result arrives after later blocks were appended.
    if(todaysForecast != null && todaysForecast.getDescription() != null) {
      TodayForecastView view = new TodayForecastView(getActivity());
      view.setTodayForecast(todaysForecast);
      view.setBackgroundColor(block.backgroundColor);
      view.setForegroundColor(block.foregroundColor);

      // have to insert instead of add since the forecast doc load slowly
      contentContainer.addView(view, index);
    }
  }

  private void loadVideoReport(WeatherConfig.WeatherBlock block) {
    // The location name is passed as the feed query and the report URL as the feed id. With no
    // URL, the placeholder view stays in place, empty.
    if(!TextUtils.isEmpty(currentLocation.videoWeatherReportUrl)) {
      videoTask = new VideoFeedTask(getActivity(), contentContainer,
        currentLocation.name, currentLocation.videoWeatherReportUrl, block);
      videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private void loadWeather() {
    // The flags are set before anything else, so a swipe or broadcast during the load is ignored.
    refreshing = true;
    dataLoaded = false;

    // A swipe refresh already shows its own spinner, so the progress bar appears only for loads
    // that were not started by a swipe.
    if(!swipeRefresh.isRefreshing()) {
      progressBar.setVisibility(View.VISIBLE);
    }
    contentLayout.setVisibility(View.GONE);

    // not selecting a new location
    if(overrideLocation == null) {
      overrideLocation = appConfig.getSelectedLocation();
      currentLocation = overrideLocation;
    } else {
      currentLocation = overrideLocation;
    }

    // use GPS for coordinates
    if(currentLocation.isHidden) {
      LocationHelper.getInstance().connect(getActivity());
      LocationHelper.getInstance().initLocation(new LocationHelper.LocationInitListener() {
        @Override public void onInit() {
          Location location = LocationHelper.getInstance().getLocation();

          if(location != null) {
            // The GPS fix is also written into the location's center point, so later radar loads
            // use the device position.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            currentLocation.setCenterPoint(latLng);
            coordinates = String.valueOf(location.getLatitude()).concat(",").concat(
              String.valueOf(location.getLongitude()));
            fetchWeatherForLocation(latLng);
          } else {
            // Without a fix, the load falls back to the configured selected location and marks it
            // as the default in the header.
            Toast.makeText(getActivity(), StringRes.location_unavailable, Toast.LENGTH_SHORT).show();
            // switch back to default location
            locationStatusText.setText(StringRes.location_default);
            currentLocation = appConfig.getSelectedLocation();
            coordinates = String.valueOf(currentLocation.centerPoint.latitude).concat(",").
              concat(String.valueOf(currentLocation.centerPoint.longitude));
            overrideLocation = currentLocation;
            fetchWeatherForLocation(currentLocation.centerPoint);
          }
        }
      });
    } else {
      fetchWeatherForLocation(currentLocation.centerPoint);
    }
  }

  private void fetchWeatherForLocation(LatLng centerPoint) {
    // The default is "lat,lng". The WSI branch below may replace it with the search text.
    coordinates = String.valueOf(centerPoint.latitude).concat(",").
      concat(String.valueOf(centerPoint.longitude));
    // The provider name is compared in lower case, so "WDT" and "wdt" both pick the WDT parser.
    // Any other name goes to WSI.
    if(weatherSettings.getDefaultProviderName().toLowerCase().equals("wdt")) {
      // The credential pair's two parts are passed to the parser as strings. The parse callback
      // either populates the blocks or shows the error, using the same report check as
      // WsiForecastTask.
      Pair wdtCredentials = AppConfigManager.getInstance().getAppConfig().getWdtCredentials();
      wdtParser = new WdtWeatherParser(App.getContext(), centerPoint, (String) wdtCredentials.first,
          (String) wdtCredentials.second);
      wdtParser.parse(new WdtWeatherParser.ParseCallback() {
        @Override
        public void onError() {
          showError();
        }

        @Override
        public void onParsed(WeatherReport result) {
          if (result != null && result.getCity() != null && result.getCurrentObservation() != null) {
            populateWsiWeatherBlocks(result);
          } else {
            showError();
          }
        }
      });
    } else {
      Boolean zipChecked = false;
      // A name made only of digits, for example "30301", is sent to WSI as a search with the zip
      // flag set. A named location that has a description searches by that description. Anything
      // else searches by the center point.
      Pattern p = Pattern.compile("^[0-9]*$");
      Matcher m = p.matcher(currentLocation.name);
      if(m.matches()){
        coordinates = currentLocation.name;
        wsiTask = new WsiForecastTask(currentLocation.name, true);
        zipChecked = true;
      }
      else if(currentLocation.name.compareToIgnoreCase("My Location") != 0 && currentLocation.description !=null){
        Log.d("100","Inside postal code"+currentLocation.description);
        coordinates = currentLocation.description;
        wsiTask = new WsiForecastTask(currentLocation.description, false);
        zipChecked = true;
      }
      if(!zipChecked)
        wsiTask = new WsiForecastTask(centerPoint);
      wsiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // Takes the first block named todays-forecast. The RSS task needs it to insert its view later.
    for(WeatherConfig.WeatherBlock block : weatherSettings.blocks) {
      if(block.name.equals("todays-forecast")) {
        todaysForecastBlock = block;
        break;
      }
    }

    // The RSS forecast loads alongside the main report and only when the config has that block and
    // the location has a feed URL.
    if (todaysForecastBlock != null && !TextUtils.isEmpty(currentLocation.todaysForecastUrl)) {
      // load the rss
      rssTask = new RssForecastTask(currentLocation.todaysForecastUrl);
      rssTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private void changeSelectedLocation(ConditionsLocation location, boolean unsubscribeSevereWeatherPush) {
    // Removing the old push subscription is optional, because some callers have already done it.
    if(unsubscribeSevereWeatherPush) {
      SevereWeatherPush.unSubscribeSevereWeatherPush(false);
    }

    // The new selection is stored before subscribing to pushes again.
    appConfig.setSelectedLocation(location);

    // Subscribe to severeAlerts for the selected location
    SevereWeatherPush.subscribeSevereWeatherPush();
  }
 
  private void showLocationList() {
    // Copies the configured list so the extra "add location" row does not go into the config. That
    // row is a location whose name is the localized add_location string, which LocationItemView
    // uses to recognize it.
    List<ConditionsLocation> savedLocations = new ArrayList<>(appConfig.currentConditionsLocations);

    // add an option for add a location
    savedLocations.add(new ConditionsLocation(getString(StringRes.add_location)));

    locationAdapter.setLocations(savedLocations);
    locationAdapter.notifyDataSetChanged();
    locationList.setVisibility(View.VISIBLE);
    AnalyticsTracker.INSTANCE.trackScreenViewLocationSelector();
  }


   /*-------------------------------------------------------LIFE CYCLE---------------------------------------------------------------*/

  private boolean hasWsiSdk() {
    // true when the default provider is wsi and it has an sdk key
    String provider = weatherSettings.getDefaultProviderName();
    // This check is case-sensitive, while the provider checks in fetchWeatherForLocation and
    // populateWsiWeatherBlocks lower-case the name first.
    if(provider.equals("wsi")) {
      ConditionsProvider conditionsProvider = appConfig.getConditionsProvider(provider);
      // The SDK radar map is used only when the WSI provider config exists and has an SDK key;
      // otherwise the rain radar is shown.
      return conditionsProvider != null && conditionsProvider.hasSdkKey();
    }
    return false;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The config is read here rather than in onCreateView. The views bound there are already
    // available, and loadWeather below needs both.
    appConfig = AppConfigManager.getInstance().getAppConfig();
    weatherSettings = appConfig.weather;

    locationList.setAdapter(locationAdapter);

    BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
    if(brandCustomization != null) {
      cardFrame.setBackgroundColor(brandCustomization.primaryBackgroundColorInt);
      errorText.setTextColor(brandCustomization.primaryForegroundColorInt);
    }

    loadWeather();
  }

  /**
   * Request codes: 100 comes back from either full-screen radar and refreshes the SDK radar; 200
   * carries a VideoTimestamp extra from the full-screen player; 300 returns from the location
   * search and reopens the list so a new location can appear. The result code is not checked.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("100", "Inside Activity result fragment" + requestCode);
    if (requestCode == 100) {
      if (radarMapView != null) {
        radarMapView.reloadMap();
      }
    } else if (requestCode == 200) {
      if (videoView != null) {
        // The position is only stored on the view. onResume, which Android delivers after the
        // activity result, then resumes playback from it.
        VideoTimestamp videoTimestamp = data.getParcelableExtra("arg_stop_position");
        videoStartPosition = videoTimestamp.position;
        videoView.setStartTime(videoStartPosition);
      }
    } else if (requestCode == 300) {
      showLocationList();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Returns true when the back press was used to close the location list, and false when the host
   * should handle it.
   */
  public boolean onBackPressed() {
    if(locationList.getVisibility() == View.VISIBLE) {
      hideLocationList();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only binds the views and their listeners. Loading waits for onActivityCreated.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragment_weather, container, false);

    swipeRefresh = (SwipeRefreshLayout)view.findViewById(ViewIds.swipe_refresh);

    cardFrame = (FrameLayout)view.findViewById(ViewIds.card_frame);
    contentContainer = (LinearLayout)view.findViewById(ViewIds.content_container);
    headerFrame = (FrameLayout)view.findViewById(ViewIds.header_frame);
    contentLayout = (LinearLayout)view.findViewById(ViewIds.content_layout);
    locationBar = (RelativeLayout)view.findViewById(ViewIds.location_bar);
    locationPicker = (LinearLayout)view.findViewById(ViewIds.location_picker);
    locationText = (CustomTextView)view.findViewById(ViewIds.location_text);
    locationStatusText = (CustomTextView)view.findViewById(ViewIds.location_status_text);
    locationList = (ListView)view.findViewById(ViewIds.location_list);
    progressBar = (ProgressBar)view.findViewById(ViewIds.progress_bar);
    errorText = (CustomTextView)view.findViewById(ViewIds.error_text);

    locationText.setContentDescription(getString(StringRes.cd_location_name));
    locationStatusText.setContentDescription(getString(StringRes.cd_location_status));
    locationStatusText.setTextAppearance(getContext(),StyleRes.LocationStatusSelected);

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // A swipe during a load is dropped. That load's populateWsiWeatherBlocks or showError
        // stops the spinner.
        if(refreshing) return;
        reload();
      }
    });

    // register local update broadcast receiver
    LocalBroadcastManager.getInstance(App.getContext())
      .registerReceiver(weatherUpdateReceiver, new IntentFilter("broadcast_update_weather"));

    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Cancelled AsyncTasks skip onPostExecute, so no results arrive after the fragment is
    // destroyed.
    cancelLoads();

  }

  private void cancelLoads() {
    // Called by reload and onDestroy. Cancelling with interrupt means onPostExecute is skipped for
    // each AsyncTask, so a stale result cannot add views to a cleared container.
    if(wsiTask != null) wsiTask.cancel(true);
    if(wdtParser != null) wdtParser.cancel();
    if(rssTask != null) rssTask.cancel(true);
    if(videoTask != null) videoTask.cancel(true);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The map fragment is found by id in this fragment's manager and removed with state loss
    // allowed, because this can run after the state has been saved.
    FragmentManager childFm = getFragmentManager();
    Fragment fragment = childFm.findFragmentById(ViewIds.radar_map_fragment);
    if(fragment != null) {
      childFm.beginTransaction()
        .remove(fragment).commitAllowingStateLoss();
    }
    // Dropping the radar views forces new instances, tied to the new view, on the next population.
    radarMapView = null;
    rainRadarView = null;

    // unregister listener
    LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(weatherUpdateReceiver);

  }

  @Override
  public void onPause() {
    super.onPause();

    if (videoView != null) {
      // Releases the player when the fragment pauses. onResume resumes it.
      videoView.pauseCurrentlyPlayingVideoView();
    }

  }

  @Override public void onResume() {
    super.onResume();

    // was playing before so resume
    if (videoView != null) {
      videoView.resumeCurrentlyPlayingVideoView();
    }

    // Example: with lastUpdateTime at T, resuming at T + 899999 ms keeps the data, and resuming at
    // T + 900000 ms reloads. No reload happens while a load is running or after a failure.
    long now = System.currentTimeMillis();
    if(!refreshing && dataLoaded && (now - lastUpdateTime) >= RELOAD_INTERVAL) {
      reload();
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Pairs with the connect made for GPS locations in loadWeather.
    LocationHelper.getInstance().disconnect(getActivity());
  }

  public void populateWsiWeatherBlocks(WeatherReport weatherForecast) {
    // Shared success path for the WDT callback and WsiForecastTask. It records the load time for
    // the stale check in onResume, then shows the content and hides the spinner and error.
    dataLoaded = true;
    refreshing = false;
    lastUpdateTime = System.currentTimeMillis();
    swipeRefresh.setRefreshing(false);
    progressBar.setVisibility(View.GONE);
    errorText.setVisibility(View.GONE);
    contentLayout.setVisibility(View.VISIBLE);
    this.weatherReport = weatherForecast;

    // insert or add weather blocks based on the config
    updateHeader();
    String providerName = weatherSettings.getDefaultProviderName().toLowerCase();
    // Blocks are appended in config order. The today's forecast and video blocks record the
    // current child count as their slot. Example: with config [conditions, todays-forecast,
    // daily-forecasts] and RSS still loading, conditions becomes child 0, the slot is recorded as
    // 1, and daily becomes child 1. When the forecast arrives it is inserted at 1, pushing daily
    // to 2.
    for(WeatherConfig.WeatherBlock weatherBlock : weatherSettings.blocks) {
      switch(weatherBlock.name) {
        case "detailed-readings" : addDetailedReadings(weatherBlock); break;
        case "conditions" : addConditionsView(weatherBlock); break;
        case "daily-forecasts" : addDailyForecastView(weatherBlock); break;
        case "hourly-forecasts" : addHourlyForecast(weatherBlock); break;
        case "severe-weather-alert" : addSevereWeatherAlerts(weatherBlock); break;
        case "todays-forecast" :
          // if there is a forecast profile already use that instead of reloading the forecast
          if(todaysForecastLoaded) {
            // The RSS result arrived first, so the view can be added straight away at the end.
            addTodaysForecast(contentContainer.getChildCount(), weatherBlock, todaysForecast);
          } else {
            // once the forecast profile is loaded, this index will be used
            todaysForecastIndex = contentContainer.getChildCount();
          }
          break;
        case "radar" :
          if(hasWsiSdk()) {
            addRadarMap(weatherBlock);
          } else {
            addRainRadar(weatherBlock);
          }
          break;
        case "video-report" :
          videoIndex = contentContainer.getChildCount();
          // The placeholder keeps the slot, so blocks after it stay in order until the video is
          // swapped in.
          videoPlaceholder = new View(getContext());
          contentContainer.addView(videoPlaceholder);
          loadVideoReport(weatherBlock);
          break;
        case "sun-and-moon" :
          // wsi doesn't have data for sun and moon
          if(!providerName.equals("wsi")) {
            addSunAndMoon(weatherBlock);
          }
          break;
          default:break;
      }
    }
  }


  public void reload() {
    // Loads are cancelled before the container is cleared, so no old callback adds views to the
    // new layout. The today's forecast state is reset, so the RSS feed is fetched and placed
    // again.
    cancelLoads();
    if(videoView != null) videoView.pauseCurrentlyPlayingVideoView();
    contentContainer.removeAllViews();
    todaysForecast = null;
    todaysForecastLoaded = false;
    todaysForecastIndex = -1;

    loadWeather();
  }

// Views and Adapters for weather blocks

  private class LocationItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Each row shows a location name and an action icon whose meaning depends on the row: add,
     * delete or none.
     */
    private TextView nameText;
    private ImageView actionIcon;
    private Context context;
    private ConditionsLocation location;

    public LocationItemView(Context context) {
      super(context);

      inflate(context, LayoutRes.item_location, this);

      this.context = context;
      nameText = (TextView)findViewById(ViewIds.location_name_text);
      nameText.setContentDescription(getString(StringRes.cd_location_item_name));
      actionIcon = (ImageView)findViewById(ViewIds.location_action_icon);
      actionIcon.setContentDescription(getString(StringRes.cd_location_item_action));

      setOnClickListener(this);
      // Only enabled locations can be deleted. The location is removed from the config list and
      // from the saved list, and the saved list is written back to prefs as JSON under
      // "user_saved_locations". Removal relies on ConditionsLocation equality.
      actionIcon.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          if(location.isEnabled) {
            ConditionsLocation selectedLocation = appConfig.getSelectedLocation();

            // deleting this location might delete current selected location
            if(StringUtils.equals(selectedLocation.name, location.name)) {
              // delete existing location and just route to primary location
              SevereWeatherPush.unSubscribeSevereWeatherPush(false);
            }

            appConfig.currentConditionsLocations.remove(location);
            List<ConditionsLocation> saveLocations = AppConfig.getSavedConditionsLocations();
            saveLocations.remove(location);
            Type listType = new TypeToken<List<ConditionsLocation>>(){}.getType();
            String locationsJson = new Gson().toJson(saveLocations, listType);
            Prefs.setPref("user_saved_locations", locationsJson);

            // if this location was previous selected get new primary location and reload weather
            if(location.equals(currentLocation)) {
              overrideLocation =  appConfig.getSelectedLocation();

              locationStatusText.setText(StringRes.location_default);
              changeSelectedLocation(overrideLocation, false);

              reload();
              broadcastWeatherUpdate();
              hideLocationList();
            } else {
              // reload the listView again for changes to take place
              showLocationList();
            }
          }
        }
      });
    }

    /**
     * Every click reaches the default branch. The add row is recognized by its text and opens the
     * location search with request code 300. onActivityResult then reopens the list.
     */
    public void onClick(View view) {
      Activity activity = getActivity();
      switch(view.getId()){
        default:
          if(StringUtils.equals(nameText.getText(), getString(StringRes.add_location))) {
            // Start search location activity
            Intent intent = new Intent(activity, SearchLocationActivity.class);
            startActivityForResult(intent, 300);
          } else {
            // Route back to weather forecast
            selectLocation(location);
          }
            break;
      }
    }

    /**
     * The conditions are checked in order, so the add row is styled first whatever its enabled
     * flag. Enabled rows get the delete icon, and other rows hide the icon. Hidden locations,
     * meaning device location, get a leading location icon, and every other row has that drawable
     * cleared, because rows are reused.
     */
    public void setLocation(ConditionsLocation location) {
      this.location = location;

      String name = location.name;
      nameText.setText(name);

      if(location.isHidden){
          nameText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.ic_my_location, 0, 0, 0);
      }
      else{
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }

      if(StringUtils.equals(name, getString(StringRes.add_location))) {
        nameText.setTextAppearance(context, StyleRes.LocationAddItem);
        actionIcon.setImageDrawable(getResources().getDrawable(Drawable2.ic_add_location));
        actionIcon.setVisibility(View.VISIBLE);
      } else if(location.isEnabled) {
        actionIcon.setImageDrawable(getResources().getDrawable(Drawable2.ic_delete_location));
        nameText.setTextAppearance(context, StyleRes.LocationItem);
        actionIcon.setVisibility(View.VISIBLE);
      } else {
        actionIcon.setImageDrawable(null);
        nameText.setTextAppearance(context, StyleRes.LocationItem);
        actionIcon.setVisibility(View.GONE);
      }
    }
  }

  private class LocationAdapter extends BaseAdapter {

    /**
     * setLocations stores the caller's list without copying, and the caller must call
     * notifyDataSetChanged afterwards.
     */
    private List<ConditionsLocation> locations = Collections.emptyList();

    @Override public int getCount() {
      return locations.size();
    }

    @Override public ConditionsLocation getItem(int position) {
      return locations.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      LocationItemView itemView;

      // A recycled row is reused only when it is a LocationItemView. setLocation then resets all
      // of its state.
      if(convertView instanceof LocationItemView) {
        itemView = (LocationItemView)convertView;
      } else {
        itemView = new LocationItemView(parent.getContext());
      }
      itemView.setContentDescription(getString(StringRes.cd_location_item));

      ConditionsLocation location = getItem(position);
      itemView.setLocation(location);

      return itemView;
    }

    public void setLocations(List<ConditionsLocation> locations) {
      this.locations = locations;
    }
  }

  private final class CurrentConditionsView extends LinearLayout {

    private ImageView iconView;
    private CustomTextView tempText;
    private CustomTextView skyText;
    private CustomTextView highText;
    private CustomTextView lowText;

    private Resources resources;

    public CurrentConditionsView(Context context) {
      super(context);

      inflate(context, LayoutRes.weather_conditions, this);

      iconView = (ImageView)findViewById(ViewIds.conditions_icon);
      tempText = (CustomTextView)findViewById(ViewIds.conditions_temperature_text);
	    tempText.setContentDescription(getString(StringRes.cd_temperature));

	    skyText = (CustomTextView)findViewById(ViewIds.conditions_sky_text);
      skyText.setContentDescription(getString(StringRes.cd_sky));

      lowText = (CustomTextView)findViewById(ViewIds.conditions_low_text);
	    lowText.setContentDescription(getString(StringRes.cd_low_temperature));

      highText = (CustomTextView)findViewById(ViewIds.conditions_high_text);
      highText.setContentDescription(getString(StringRes.cd_high_temperature));

      resources = context.getResources();
    }

    public void setCurrentObservation(CurrentObservation observation) {
      if(observation != null) {
        String imageUrl = observation.getIconUrl();
        // A provider icon URL is loaded with Picasso, with a placeholder on error. Without a URL,
        // a local drawable is looked up by the icon code.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
            .load(imageUrl)
            .error(Drawable2.weather_icon_placeholder)
            .into(iconView);
        } else {
            iconView.setImageResource(WeatherLookups.getWeatherDrawable(observation.getIconCode()));
        }

        // The unit comes from the weather settings at bind time, as in every temperature shown in
        // this fragment.
        int temperature = weatherSettings.isFahrenheit() ?
            observation.getTemperatureF() : observation.getTemperatureC();

        tempText.setText(resources.getString(StringRes.format_degrees, temperature));
        skyText.setText(observation.getSky().toUpperCase());
      }
    }

    public void setForegroundColor(int foregroundColor) {
      tempText.setTextColor(foregroundColor);
      skyText.setTextColor(foregroundColor);
      lowText.setTextColor(foregroundColor);
      highText.setTextColor(foregroundColor);
    }

    /**
     * todayForecast is used without a null check, so the report must contain today's forecast.
     */
    public void setTodayForecast(DailyForecast todayForecast) {
      int low = weatherSettings.isFahrenheit() ?
        todayForecast.getLowTemperatureF() : todayForecast.getLowTemperatureC();
      int high = weatherSettings.isFahrenheit() ?
        todayForecast.getHighTemperatureF() : todayForecast.getHighTemperatureC();

      lowText.setText(resources.getString(StringRes.format_degrees, low));
      highText.setText(resources.getString(StringRes.format_degrees, high));
    }

}

  private final class HourlyForecastView extends LinearLayout {

    private RecyclerView hoursList;
    private CustomTextView titleText;

    private int titleColor;

    private final class HourlyViewHolder extends RecyclerView.ViewHolder {

      private CustomTextView timeText;
      private CustomTextView tempText;
      private ImageView iconView;
      private CustomTextView precipText;
      private CustomTextView windText;

      public HourlyViewHolder(View itemView) {
        super(itemView);
        timeText = (CustomTextView)itemView.findViewById(ViewIds.hour_text);
        tempText = (CustomTextView)itemView.findViewById(ViewIds.hour_temperature_text);
        iconView = (ImageView)itemView.findViewById(ViewIds.weather_icon);
        precipText = (CustomTextView)itemView.findViewById(ViewIds.precipitation_text);
        windText = (CustomTextView)itemView.findViewById(ViewIds.wind_text);
      }
    }

    private final class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyViewHolder> {

      /**
       * The pattern "ha" gives for example "3PM". The result is upper-cased so the AM/PM marker is
       * upper case whatever the locale outputs.
       */
      private final SimpleDateFormat hourFormat = new SimpleDateFormat("ha", LocaleUtils.INSTANCE.getLocale());

      private List<HourForecast> hours = new ArrayList<>();
      private Resources resources;
      private LayoutInflater inflater;

      public HourlyForecastAdapter(Context context, List<HourForecast> hours) {
        inflater = LayoutInflater.from(context);
        // The adapter keeps its own copy, so later changes to the report's list do not affect the
        // rows shown.
        this.hours.addAll(hours);
        resources = context.getResources();
      }

      @Override public int getItemCount() {
        return hours.size();
      }

      @Override public void onBindViewHolder(HourlyViewHolder viewHolder, int position) {
        HourForecast hour = hours.get(position);

        // The first hour is labelled with the "now" string instead of its time.
        String time = position == 0 ?
          resources.getString(StringRes.forecast_now) : hourFormat.format(hour.getValidDateLocal()).toUpperCase();
        viewHolder.timeText.setText(time);
        viewHolder.timeText.setTextColor(titleColor);

        int temp = weatherSettings.isFahrenheit() ?
          hour.getTemperatureF() : hour.getTemperatureC();
        viewHolder.tempText.setText(resources.getString(StringRes.format_degrees, temp));
        viewHolder.tempText.setTextColor(titleColor);

        String imageUrl = hour.getIconUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .error(Drawable2.weather_icon_placeholder)
                    .into(viewHolder.iconView);
        } else {
            int imageResource = WeatherLookups.getWeatherDrawable(hour.getIconCode());
            viewHolder.iconView.setImageResource(imageResource);
        }

        viewHolder.precipText.setText(resources.getString(
          StringRes.format_percent, hour.getPrecipitationChange()));
        viewHolder.precipText.setTextColor(titleColor);

        viewHolder.windText.setText(resources.getString(StringRes.format_speed_mph, hour.getWindSpeedMph()));
        viewHolder.windText.setTextColor(titleColor);
      }

      @Override public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.item_hourly_forecast, parent, false);
        return new HourlyViewHolder(view);
      }
    }

    public HourlyForecastView(Context context, List<HourForecast> hours, int foregroundColor) {
      super(context);

      inflate(context, LayoutRes.weather_hourly_forecast, this);

      titleText = (CustomTextView)findViewById(ViewIds.title_text);
      hoursList = (RecyclerView)findViewById(ViewIds.hourly_list);

      titleColor = foregroundColor;

      HourlyForecastAdapter adapter = new HourlyForecastAdapter(context, hours);
      // The hours scroll horizontally inside the vertical page.
      hoursList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
      hoursList.setAdapter(adapter);

      titleText.setTextColor(titleColor);
    }
  }

  private final class DailyForecastView extends LinearLayout {

    private RecyclerView daysList;
    private CustomTextView titleText;

    private int titleColor;

    private final class DailyViewHolder extends RecyclerView.ViewHolder {

      private CustomTextView dayText;
      private ImageView iconView;
      private CustomTextView highText;
      private CustomTextView lowText;
      private CustomTextView precipText;

      public DailyViewHolder(View itemView) {
        super(itemView);
        dayText = (CustomTextView)itemView.findViewById(ViewIds.day_text);
        iconView = (ImageView)itemView.findViewById(ViewIds.weather_icon);
        lowText = (CustomTextView)itemView.findViewById(ViewIds.low_text);
        highText = (CustomTextView)itemView.findViewById(ViewIds.high_text);
        precipText = (CustomTextView)itemView.findViewById(ViewIds.precipitation_text);
      }
    }

    private final class DailyForecastAdapter extends RecyclerView.Adapter<DailyViewHolder> {

      private List<DailyForecast> days = new ArrayList<>();
      private Resources resources;
      private LayoutInflater inflater;
      /**
       * Set to the same limitForecastCount value that the view uses for its height, so the rows
       * and the height match. Days past the cap are kept but never bound.
       */
      private int maxDays;

      public DailyForecastAdapter(Context context, List<DailyForecast> days) {
        inflater = LayoutInflater.from(context);
        this.days.addAll(days);
        resources = context.getResources();
        maxDays = limitForecastCount(days.size());
      }

      @Override public int getItemCount() {
        return maxDays;
      }

      @Override public void onBindViewHolder(DailyViewHolder viewHolder, int position) {
        DailyForecast day = days.get(position);

        // The first row is labelled "today" and the others with their upper-cased weekday name.
        String name = position == 0 ?
          resources.getString(StringRes.forecast_today) : day.getDayOfWeek().toUpperCase();
        viewHolder.dayText.setText(name);
        viewHolder.dayText.setTextColor(titleColor);

        String imageUrl = day.getIconUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
            .load(imageUrl)
            .error(Drawable2.weather_icon_placeholder)
            .into(viewHolder.iconView);
        } else {
            int imageResource = WeatherLookups.getWeatherDrawable(day.getIconCode());
            viewHolder.iconView.setImageResource(imageResource);
        }

        int low = weatherSettings.isFahrenheit() ?
          day.getLowTemperatureF() : day.getLowTemperatureC();
        int high = weatherSettings.isFahrenheit() ?
          day.getHighTemperatureF() : day.getHighTemperatureC();

        viewHolder.lowText.setText(resources.getString(StringRes.format_degrees, low));
        viewHolder.lowText.setTextColor(titleColor);
        viewHolder.highText.setText(resources.getString(StringRes.format_degrees, high));
        viewHolder.highText.setTextColor(titleColor);

        viewHolder.precipText.setText(resources.getString(
          StringRes.format_percent, day.getPrecipitationChance()));
        viewHolder.precipText.setTextColor(titleColor);
      }

      @Override public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.item_daily_forecast, parent, false);
        return new DailyViewHolder(view);
      }
    }

    public DailyForecastView(Context context, List<DailyForecast> days, int foregroundColor) {
      super(context);

      inflate(context, LayoutRes.weather_daily_forecast, this);

      titleText = (CustomTextView)findViewById(ViewIds.daily_title_text);
      daysList = (RecyclerView)findViewById(ViewIds.daily_list);

      titleColor = foregroundColor;
      // Example: with a cap of 7, the list is exactly seven row heights tall. Nested scrolling is
      // turned off, so the page scrolls as a whole instead of the list scrolling inside it. The
      // title is formatted with the same count.
      int maxDays = limitForecastCount(days.size());

      // set the height of the list
      float listHeight = maxDays * getResources().
        getDimension(DimenIds.daily_forecast_row_height);
      daysList.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, (int)listHeight));

      DailyForecastAdapter adapter = new DailyForecastAdapter(context, days);
      daysList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
      daysList.setAdapter(adapter);
      daysList.setNestedScrollingEnabled(false);

      titleText.setText(getResources().getString(StringRes.daily_forecast_title, maxDays));
      titleText.setTextColor(titleColor);
    }
  }

  private final class DetailReadingView extends RelativeLayout {

    private CustomTextView nameText;
    private CustomTextView valueText;

    public DetailReadingView(Context context) {
      super(context);

      inflate(context, LayoutRes.weather_detail_reading, this);

      nameText = (CustomTextView)findViewById(ViewIds.reading_name_text);
      valueText = (CustomTextView)findViewById(ViewIds.reading_value_text);
    }

    public void setForegroundColor(int foregroundColor) {
      nameText.setTextColor(foregroundColor);
      valueText.setTextColor(foregroundColor);
    }

    public void setNameAndValue(String name, String value) {
      nameText.setText(name);
      valueText.setText(value);
    }
  }

  private static final class TodayForecastView extends RelativeLayout {

    private ImageView iconView;
    private CustomTextView updatedText;
    private CustomTextView descriptionText;
    private CustomTextView nameText;
    private CustomTextView titleText;
    private CustomTextView footerText;

    private Picasso picasso = Picasso.get();
    /**
     * Static, so one formatter is shared by every instance. "hh:mm a" gives for example "03:45
     * PM".
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", LocaleUtils.INSTANCE.getLocale());

    public TodayForecastView(Context context) {
      super(context);

      inflate(context, LayoutRes.weather_todays_forecast, this);
      iconView = (ImageView)findViewById(ViewIds.forecast_image);
      updatedText = (CustomTextView)findViewById(ViewIds.forecast_updated_text);
      descriptionText = (CustomTextView)findViewById(ViewIds.forecast_description_text);

      nameText = (CustomTextView)findViewById(ViewIds.forecast_name_text);
      titleText = (CustomTextView)findViewById(ViewIds.title_text);
      footerText = (CustomTextView)findViewById(ViewIds.forecast_footer_text);
    }

    public void setForegroundColor(int foregroundColor) {
      descriptionText.setTextColor(foregroundColor);

      nameText.setTextColor(foregroundColor);
      titleText.setTextColor(foregroundColor);
      updatedText.setTextColor(foregroundColor);
      footerText.setTextColor(foregroundColor);
    }

    public void setTodayForecast(ForecastProfile todayForecast) {
      String imageUrl = todayForecast.getImageUrl();
      // A remote image is circle-cropped and fitted to the view; otherwise the placeholder
      // drawable is shown.
      if(!TextUtils.isEmpty(imageUrl)) {
        picasso.load(imageUrl)
          .error(Drawable2.forecast_image_placeholder)
          .transform(new ViewUtils.CircleTransformation())
          .fit()
          .into(iconView);
      } else {
        picasso.load(Drawable2.forecast_image_placeholder).into(iconView);
      }

      // Raw newlines are turned into <br> before the HTML parse, because Html.fromHtml treats
      // newlines as plain whitespace.
      String description = todayForecast.getDescription().trim().replace("\n", "<br>");
      descriptionText.setText(Html.fromHtml(description));

      nameText.setText(todayForecast.getName());
      titleText.setText(todayForecast.getTitle());

      // set the update text
      if(todayForecast.getLastUpdateDate() != null) {
        String updated = getResources().
          getString(StringRes.forecast_last_updated, TIME_FORMAT.format(todayForecast.getLastUpdateDate()));
        updatedText.setText(updated);
      }
    }
  }

  private static final class SunMoonView extends LinearLayout {

    private CustomTextView sunriseText;
    private CustomTextView sunriseLabel;
    private CustomTextView sunsetText;
    private CustomTextView sunsetLabel;
    private CustomTextView moonriseText;
    private CustomTextView moonriseLabel;
    private CustomTextView moonsetText;
    private CustomTextView moonsetLabel;
    private CustomTextView moonPhaseText;
    private CustomTextView moonPhaseLabel;

    /**
     * "hh : mm a" gives for example "06 : 12 AM", which is then upper-cased.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh : mm a", LocaleUtils.INSTANCE.getLocale());

    public SunMoonView(Context context) {
      super(context);

      inflate(context, LayoutRes.weather_sun_moon, this);

      sunriseLabel = (CustomTextView)findViewById(ViewIds.sunrise_label);
      sunriseText = (CustomTextView)findViewById(ViewIds.sunrise_text);
      sunsetLabel = (CustomTextView)findViewById(ViewIds.sunset_label);
      sunsetText = (CustomTextView)findViewById(ViewIds.sunset_text);
      moonriseLabel = (CustomTextView)findViewById(ViewIds.moonrise_label);
      moonriseText = (CustomTextView)findViewById(ViewIds.moonrise_text);
      moonsetLabel = (CustomTextView)findViewById(ViewIds.moonset_label);
      moonsetText = (CustomTextView)findViewById(ViewIds.moonset_text);
      moonPhaseLabel = (CustomTextView)findViewById(ViewIds.moon_phase_label);
      moonPhaseText = (CustomTextView)findViewById(ViewIds.moon_phase_text);
    }

    public void setForegroundColor(int foregroundColor) {
      sunriseLabel.setTextColor(foregroundColor);
      sunriseText.setTextColor(foregroundColor);
      sunsetLabel.setTextColor(foregroundColor);
      sunsetText.setTextColor(foregroundColor);
      moonriseLabel.setTextColor(foregroundColor);
      moonriseText.setTextColor(foregroundColor);
      moonsetLabel.setTextColor(foregroundColor);
      moonsetText.setTextColor(foregroundColor);
      moonPhaseLabel.setTextColor(foregroundColor);
      moonPhaseText.setTextColor(foregroundColor);
    }

    /**
     * addSunAndMoon has already checked that sunrise is set. Sunset and the moon times are
     * formatted without a check.
     */
    public void setTodayForecast(DailyForecast todayForecast) {
      sunriseText.setText(TIME_FORMAT.format(todayForecast.getSunrise()).toUpperCase());
      sunsetText.setText(TIME_FORMAT.format(todayForecast.getSunset()).toUpperCase());
      moonriseText.setText(TIME_FORMAT.format(todayForecast.getMoonrise()).toUpperCase());
      moonsetText.setText(TIME_FORMAT.format(todayForecast.getMoonset()).toUpperCase());
      moonPhaseText.setText(todayForecast.getMoonPhaseText());
    }
  }

  private static final class WeatherAlertView extends LinearLayout implements View.OnClickListener {

    private CustomTextView titleText;
    private CustomTextView sectionText;

    /**
     * "hh:mma" gives for example "04:30PM".
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mma", LocaleUtils.INSTANCE.getLocale());

    private String locationKey;
    private String category;

    public WeatherAlertView(Context context) {
      super(context);

      inflate(context, LayoutRes.weather_alert, this);

      titleText = (CustomTextView)findViewById(ViewIds.alert_text);
      sectionText = (CustomTextView)findViewById(ViewIds.title_text);

      setOnClickListener(this);
    }

    /**
     * Opens the alert detail screen with the location key and category stored by setWeatherAlert,
     * so setWeatherAlert must run before the view can be clicked.
     */
    @Override public void onClick(View view) {
      Context context = view.getContext();
      context.startActivity(SevereWeatherAlertActivity.newInstance(context, locationKey, category));
    }

    public void setWeatherAlert(String key, WeatherAlert alert, boolean showSection, Integer foregroundColor, String section) {
      String text = null;

      // With a start time, the text shows a range, for example "04:30PM" to "08:00PM". Without
      // one, it shows only the end time. Both versions format the end time, so every alert must
      // have one.
      if(alert.getStartTime() != null) {
        String startTime = TIME_FORMAT.format(alert.getStartTime());
        String endTime = TIME_FORMAT.format(alert.getEndTime());
        text = getContext().getString(StringRes.alert_with_start_time,
            alert.getHeadline(), alert.getCountyName(), alert.getCountySuffix(), startTime, endTime);
      } else {
        String endTime = TIME_FORMAT.format(alert.getEndTime());
        text = getContext().getString(StringRes.alert_until_end_time,
            alert.getHeadline(), alert.getCountyName(), alert.getCountySuffix(), endTime);
      }

      titleText.setText(text);
      titleText.setTextColor(foregroundColor);

      sectionText.setText(section);
      // Only the first alert of each category group shows the section heading.
      sectionText.setVisibility(showSection ? View.VISIBLE : View.GONE);
      sectionText.setTextColor(foregroundColor);

      category = alert.getCategory();
      locationKey = key;
    }
  }

  @SuppressLint("ViewConstructor")
  private final class RadarMapView extends FrameLayout {

    private MapFragment radarFragment;
    private WeatherConfig.WeatherBlock block;

    public RadarMapView(Context context, final WeatherConfig.WeatherBlock block) {
      super(context);

      inflate(context, LayoutRes.weather_radar, this);

      CustomTextView radarRegionText = (CustomTextView)findViewById(ViewIds.title_text);
      radarRegionText.setTextColor(block.foregroundColor);
      this.block = block;

      // The context must be a BaseActivity. The map fragment is looked up in that activity's
      // manager by the id that onDestroyView later removes.
      FragmentManager fm = ((BaseActivity)context).getSupportFragmentManager();
      radarFragment = (MapFragment)fm.findFragmentById(ViewIds.radar_map_fragment);
      // The radar settings come from the block's radar config, and the map centers on
      // currentLocation as it is at this moment.
      radarFragment.loadRadarMap(block.radar.fromPersistence(), currentLocation, true);

      View fullScreenRadar = findViewById(ViewIds.fullscreen_button);
      fullScreenRadar.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          // Full screen this fragment
          Intent intent = RadarMapActivity.newIntent(getContext(), currentLocation.name);
          // Request code 100 makes onActivityResult reload this map when the full-screen radar
          // closes.
          startActivityForResult(intent, 100);
        }
      });
    }

    /**
     * Called when the view is reused on a reload or after returning from full screen. It picks up
     * the current location.
     */
    public void reloadMap() {
      radarFragment.loadRadarMap(block.radar.fromPersistence(), currentLocation, true);
    }
  }

    @SuppressLint("ViewConstructor")
    private final class RainRadarView extends FrameLayout {

        private RainRadarMapFragment rainRadarFragment;

        public RainRadarView(Context context, WeatherConfig.WeatherBlock block) {
            super(context);

            inflate(context, LayoutRes.weather_rain_radar, this);

            CustomTextView radarRegionText = (CustomTextView) findViewById(ViewIds.title_text);
            radarRegionText.setTextColor(block.foregroundColor);

            FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
            // Looked up by the same fragment id as the SDK radar map, cast to the rain radar
            // fragment type.
            rainRadarFragment = (RainRadarMapFragment) fm.findFragmentById(ViewIds.radar_map_fragment);

            View fullScreenRadar = findViewById(ViewIds.fullscreen_button);
            fullScreenRadar.setOnClickListener(this::openRainRadarActivity);

            loadMap();
        }

        private void openRainRadarActivity(View view) {
            Intent intent = RainRadarMapActivity.newIntent(getContext(), currentLocation.name);
            // Shares request code 100 with the SDK radar. On return, onActivityResult refreshes
            // only radarMapView, which is null when this view is used.
            startActivityForResult(intent, 100);
        }

        public void loadMap() {
            // Reads the center point at call time, so reloads after a location change move the
            // map.
            rainRadarFragment.loadMap(currentLocation.centerPoint);
        }
    }

  @SuppressLint("ViewConstructor")
  private final class WeatherVideoView extends FrameLayout implements FranklyVideoView.PlayerManager {

    private FranklyVideoView videoPlayer;
    private Activity activity;
    private String adTarget;
    private long startTime = 0;

    public VideoItem videoItem;

    public HashMap<String, Long> playbackTimestamps = new HashMap<>();

    public WeatherVideoView(Activity activity, ContentItem videoItem, int foregroundColor) {
      super(activity);

      // Blocking descendant focus keeps the player from taking focus inside the scrolling page.
      setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

      inflate(activity, LayoutRes.weather_video, this);

      this.activity = activity;

      CustomTextView titleText = (CustomTextView)findViewById(ViewIds.video_title_text);
      titleText.setTextColor(foregroundColor);

      final Resources resources = activity.getResources();
      int padding  = resources.getDimensionPixelSize(DimenIds.weather_video_padding);
      setPadding(0, padding, 0, padding);

      AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

      // Ad target priority: the weather-specific target, then the global target if ads are enabled
      // and it has one, else an empty string.
      Advertising.AdTarget target = appConfig.weather.getAdTarget();
      if(target != null) {
        adTarget = target.target;
      }

      // If weather ad target was not configured
      // use global adTarget if ad control is enabled
      if (TextUtils.isEmpty(adTarget)) {
        Advertising adConfig = appConfig.advertising;
        if (AppUtils.isAdEnabled(adConfig) && (adConfig.getAdTarget() != null)) {
          adTarget = adConfig.getAdTarget().target;
        }
        else {
          adTarget = "";
        }
      }

      FrameLayout videoFrame = (FrameLayout)findViewById(ViewIds.video_frame);
      videoFrame.addView(createVideoView(videoItem));
    }

    private FrameLayout createVideoView(ContentItem contentItem) {
      // The item is cast to VideoItem, which VideoFeedTask has already checked. The player height
      // follows the 16:9 helper, and fullscreen opens through this fragment.
      videoItem = (VideoItem)contentItem;
      videoPlayer = new FranklyVideoView(activity);
      int height = ViewUtils.get16by9AspectRatioHeight();
      videoPlayer.setLayoutParams(new ViewGroup.LayoutParams
        (ViewGroup.LayoutParams.MATCH_PARENT, height));

      VideoWrapper wrappedVideo =  new VideoWrapper(videoItem);
      wrappedVideo.setStartTime(startTime);

      videoPlayer.initialize(wrappedVideo, null, 0, false, false, false, "weather", adTarget);
      videoPlayer.enableFullscreenButtonVideoActivity(WeatherFragment.this);

      return videoPlayer;
    }

    /**
     * When the player asks for it, the current position is saved by video URL and pending ad calls
     * are aborted. The player is released either way.
     */
    @Override public void pauseCurrentlyPlayingVideoView() {
      if (videoPlayer.shouldSaveTimestamp()) {
        VideoTimestamp timestamp = videoPlayer.getTimestamp();
        playbackTimestamps.put(timestamp.videoUrl, timestamp.position);
        videoPlayer.abortAdCalls();
      }

      videoPlayer.release();
    }

    /**
     * A fresh wrapper is built with the latest startTime and the resume flag, so a position set
     * from the full-screen result takes effect here.
     */
    @Override public void resumeCurrentlyPlayingVideoView() {
      VideoWrapper wrappedVideo =  new VideoWrapper(videoItem);
      wrappedVideo.setStartTime(startTime);
      wrappedVideo.setResume(true);
      videoPlayer.resume(wrappedVideo, 0, false, false, true, adTarget);
    }

    /**
     * Only stores the position. It is used the next time the player resumes.
     */
    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    @Override public void removeTimestamp(String guid) {
    }

    @Override public void setCurrentlyPlayingVideoView(FranklyVideoView videoView) {
    }

    @Override
    public void notifyPlayersWhichCurrentlyPlaying(FranklyVideoView videoView) {
    }
  }

  private final class VideoFeedTask extends AsyncTask<String, Void, ContentItem> {

    private Activity activity;
    private ViewGroup container;
    private WeatherConfig.WeatherBlock block;
    private String feedId;
    private String feedQuery;
    private int textColor;

    VideoFeedTask(Activity activity, ViewGroup container, String feedQuery, String feedId, WeatherConfig.WeatherBlock block) {
      this.activity = activity;
      this.container = container;
      this.feedId = feedId;
      this.feedQuery = feedQuery;
      this.block = block;
      this.textColor = block.foregroundColor;
    }

    @Override protected ContentItem doInBackground(String... params) {
      // Asks for one item, page 0, and keeps the first result if there is one.
      List<ContentItem> items = FeedFetcher.fetchFeed(feedQuery, feedId, 1, 0, false);

      if(items != null && items.size() > 0) {
        return items.get(0);
      } else {
        return null;
      }
    }

    @Override protected void onPostExecute(ContentItem result) {
      // The video is shown only for a VideoItem that has a media URL for the current network type.
      // It is inserted at the placeholder's slot, which pushes the placeholder one step down, and
      // then the placeholder is removed.
      if (result != null && result instanceof VideoItem && ((VideoItem)result).getMediaUrl(NetworkUtils.isBroadband()) != null) {
        videoView = new WeatherVideoView(activity, result, textColor);
        videoView.setBackgroundColor(block.backgroundColor);
        container.addView(videoView, videoIndex);
        container.removeView(videoPlaceholder);
      } else {
        Log.e("WeatherFragment", "Unable to load weather forecast video, either there is no item or media url is null");
      }
    }
  }

  /**
   * Class to load the wsi weather data
   */
  private class WsiForecastTask extends AsyncTask<Void, Void, WeatherReport> {

    /**
     * Built for either a coordinate or a text search. The zip flag tells the parser whether the
     * text is a postal code.
     */
    private WsiWeatherParser wsiParser;

    WsiForecastTask(LatLng latLng) {
      Log.d("100","Inside latLng selection"+latLng);
      AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
      appConfig.getWsiServiceId();
      wsiParser = new WsiWeatherParser(latLng,false);
    }
    WsiForecastTask(String searchLocation,boolean zipFlag) {
      AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
      appConfig.getWsiServiceId();
      wsiParser = new WsiWeatherParser(searchLocation,zipFlag);
    }
    /**
     * Parse failures are logged and turned into null, which onPostExecute treats as an error.
     */
    @Override protected WeatherReport doInBackground(Void... noparams) {
      try {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        return wsiParser.parse(App.getContext(), appConfig.customer.language,appConfig.customer.getAffiliateId());
      } catch(IOException | XmlPullParserException | ParseException e) {
        Log.e("WeatherFragment", "Load Wsi weather forecast failed ", e);
      }

      return null;
    }

    @Override protected void onPostExecute(WeatherReport weatherForecast) {
      // A report is usable only with a city and a current observation. Anything else shows the
      // error view.
      if(weatherForecast != null && weatherForecast.getCity() != null && weatherForecast.getCurrentObservation() != null) {
        populateWsiWeatherBlocks(weatherForecast);
      } else {
        showError();
      }
    }

    /**
     * Runs instead of onPostExecute after cancelLoads, so a cancelled load changes no state.
     */
    @Override protected void onCancelled() {
      super.onCancelled();
      Log.e("WeatherFragment", "AsyncTask WsiWeatherForecastLoader has been cancelled");
    }
  }

  private final class RssForecastTask extends AsyncTask<Void, Void, ForecastSummary> {

    private RssWeatherParser rssParser;

    /**
     * Fetches the today's forecast feed off the main thread. Only IO errors are caught, and they
     * become a null result.
     */
    public RssForecastTask(String url) {
      rssParser = new RssWeatherParser(url);
    }

    @Override protected ForecastSummary doInBackground(Void... noparams) {
      try {
        ForecastSummary profile = rssParser.parse();
        return profile;
      } catch(IOException e) {
        Log.e("WeatherFragment", "Load rss weather forecast failed ", e);
      }

      return null;
    }

    /**
     * If population already recorded the slot, the view is inserted there now. Setting
     * todaysForecastLoaded lets a population that runs later add the view directly. A null result
     * or a profile without a forecast leaves the block empty.
     */
    @Override protected void onPostExecute(ForecastSummary forecast) {
      if(forecast != null) {
        todaysForecast = forecast.getTodayForecast();
        if (todaysForecast != null) {
          if (todaysForecastIndex != -1) {
            addTodaysForecast(todaysForecastIndex, todaysForecastBlock, todaysForecast);
          }
          todaysForecastLoaded = true;
        }
      }
    }
  }
}
