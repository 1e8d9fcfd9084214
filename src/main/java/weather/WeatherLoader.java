/*
 * Shows current weather as an icon and a temperature in two views of an activity, and caches the
 * last report. load either shows the cached report or starts a background task that fetches a
 * report from the WSI or WDT parser for the selected location. On success the task stores the
 * report and timestamp in the shared singleton and shows it if the views still exist.
 * setWeatherForecast fills the same cache from outside, and clear empties the views.
 */
package weather;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import app.config.AppConfigManager;
import app.res.Drawable2;
import app.res.StringRes;
import app.weather.WdtWeatherParser;
import app.weather.WeatherLookups;
import app.weather.WsiWeatherParser;

import java.lang.ref.WeakReference;

public final class WeatherLoader {
    /**
     * Lazily created by getInstance; being static, it and its cache live as long as the loaded
     * class.
     */
    private static WeatherLoader instance;
    /**
     * The value 0 makes the first load fetch, since the current time minus 0 is far past the cache
     * window.
     */
    private long lastUpdateMillis = 0;
    /**
     * Last report with a current observation, from the task or from setWeatherForecast; null until
     * one arrives.
     */
    private WeatherReport forecast;

    /***
     * Show cached weather.
     */
    private void showObservation(final Activity activity, final ImageView weatherIcon, CustomTextView weatherTemp) {
        // Tapping either view opens the weather screen.
        View.OnClickListener onClickListener = (view) -> openWeatherScreen(activity, view);
        CurrentObservation observation = forecast.getCurrentObservation();

        weatherIcon.setVisibility(View.VISIBLE);
        weatherIcon.setOnClickListener(onClickListener);

        // An icon URL is loaded by Picasso with a default icon on error; without a URL the icon
        // code is mapped to a bundled drawable.
        if (!TextUtils.isEmpty(observation.getIconUrl())) {
            Picasso.get()
                    .load(observation.getIconUrl())
                    .error(Drawable2.weather_icon_default)
                    .into(weatherIcon);
        } else {
            weatherIcon.setImageResource(WeatherLookups.getWeatherDrawable(observation.getIconCode()));
        }

        // Celsius unless the weather config asks for Fahrenheit; the chosen value fills the
        // temperature format string.
        boolean isCelsius = !AppConfigManager.getInstance().getAppConfig().weather.isFahrenheit();
        int temp = isCelsius ? observation.getTemperatureC() : observation.getTemperatureF();

        weatherTemp.setVisibility(View.VISIBLE);
        weatherTemp.setOnClickListener(onClickListener);
        weatherTemp.setText(activity.getResources().getString(StringRes.weather_temperature, temp));
    }

    private static void openWeatherScreen(final Activity activity, View v) {
        activity.startActivity(new Intent(activity, WeatherActivity.class));
    }

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized WeatherLoader getInstance() {
        if (instance == null) {
            instance = new WeatherLoader();
        }
        return instance;
    }

    public void clear(ImageView weatherIconView, CustomTextView weatherTempView) {
        // Resource id 0 clears the image; visibility is not changed, unlike the disabled branch of
        // load.
        weatherIconView.setImageResource(0);
        weatherIconView.setOnClickListener(null);
        weatherTempView.setText("");
        weatherTempView.setOnClickListener(null);
    }

    public void load(Activity hostActivity, ImageView weatherIconImageView, CustomTextView weatherTempTextView) {
        load(hostActivity, weatherIconImageView, weatherTempTextView, false);
    }

    public void setWeatherForecast(WeatherReport report) {
        // Sets the timestamp too, so a load within the cache window shows this report without
        // fetching.
        forecast = report;
        lastUpdateMillis = System.currentTimeMillis();
    }

    /***
     * Load weather if current weather is out of date and than show weather icon and temperature.
     * Otherwise if current weather isn't out of date just show it.
     */
    public void load(Activity hostActivity, ImageView weatherIconImageView, CustomTextView weatherTempTextView, boolean updateForce) {
        final AppConfig config = AppConfigManager.getInstance().getAppConfig();
        if (config.weatherEnabled()) {
            // cached weather stays valid for five minutes
            if (System.currentTimeMillis() - lastUpdateMillis < 300000L && !updateForce) {
                // Example: last updated 120000 ms ago and not forced, 120000 < 300000, so the
                // cached report is shown.
                showObservation(hostActivity, weatherIconImageView, weatherTempTextView);
            } else {
                String providerName = config.weather.getDefaultProviderName();
                // Runs on the thread pool executor, so several loads can fetch in parallel; each
                // task writes the cache when it finishes.
                new LoadWeatherTask(hostActivity, weatherIconImageView, weatherTempTextView, providerName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // With weather disabled both views are hidden and take no layout space.
            weatherIconImageView.setVisibility(View.GONE);
            weatherTempTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Inner rather than static, so it writes the enclosing loader's forecast and timestamp. Views
     * are held weakly so a pending fetch does not keep them alive, while the activity is held
     * strongly.
     */
    private final class LoadWeatherTask extends AsyncTask<Void, Void, WeatherReport> {
        private WeakReference<ImageView> iconViewRef;
        private WeakReference<CustomTextView> textViewRef;
        private String providerName;
        private Activity activity;

        public LoadWeatherTask(Activity hostActivity, ImageView weatherIconImageView, CustomTextView weatherTempTextView, String providerName) {
            activity = hostActivity;
            iconViewRef = new WeakReference<>(weatherIconImageView);
            textViewRef = new WeakReference<>(weatherTempTextView);
            this.providerName = providerName;
        }

        @Override
        protected WeatherReport doInBackground(Void... params) {
            WeatherReport report = null;
            try {
                AppConfig config = AppConfigManager.getInstance().getAppConfig();
                LatLng location = config.getSelectedLocationSilently();
                // Without a selected location no fetch happens and null is returned.
                if (location != null) {
                    // The provider match is case-insensitive; any name other than wsi uses the WDT
                    // parser with the two parts of the credential pair.
                    if (providerName.equalsIgnoreCase("wsi")) {
                        WsiWeatherParser parser = new WsiWeatherParser(location, true);
                        report = parser.parse(App.getContext(), config.customer.language, config.customer.getAffiliateId());
                    } else {
                        Pair<String, String> wdtCredentials = config.getWdtCredentials();
                        WdtWeatherParser parser = new WdtWeatherParser(App.getContext(), location, wdtCredentials.first, wdtCredentials.second);
                        report = parser.parseWeatherConditions();
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and leaves report null, so onPostExecute keeps the old
                // cache.
                Log.e("WeatherTempLoader", "Load weather forecast failed", e);
            }
            return report;
        }

        @Override
        protected void onPostExecute(WeatherReport report) {
            // Runs on the main thread. Only a report with a current observation replaces the
            // cache, so a failed fetch keeps the old report and timestamp and the next load tries
            // again.
            if (report != null && report.getCurrentObservation() != null) {
                forecast = report;
                lastUpdateMillis = System.currentTimeMillis();
                ImageView weatherIcon = iconViewRef.get();
                CustomTextView weatherTemp = textViewRef.get();
                // The cache is updated before this check, so a report that arrives after the views
                // are gone is still kept for the next load.
                if (activity == null || weatherIcon == null || weatherTemp == null) {
                    return;
                }

                showObservation(activity, weatherIcon, weatherTemp);
            }
        }
    }
}
