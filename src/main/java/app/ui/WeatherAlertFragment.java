/*
 * Builds the list of alert rows for one location key and one category, both passed as fragment
 * arguments. onCreateView fetches the alerts through getWeatherAlerts, keeps those whose category
 * equals the argument, inflates one row per kept alert with createAlertView, and shows the
 * empty-state text when no row was added.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import app.res.R;
import app.res.StringRes;
import app.weather.WdtWeatherParser;
import app.weather.WeatherLookups;
import app.weather.WsiWeatherParser;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The alerts of one category (warning, watch, advisory, other) for one weather location key.
 */
public class WeatherAlertFragment extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static final String ARG_LOCATION = "location";
    private static final String ARG_CATEGORY = "category";

    /**
     * Formats 15:05 as "03:05PM" in an English locale; the locale is taken once, when the class
     * loads.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mma", Locale.getDefault());

    /**
     * Stores the values in the arguments Bundle rather than in fields, because the framework keeps
     * a fragment's arguments when it recreates the fragment.
     */
    public static WeatherAlertFragment newInstance(String location, String category) {
        WeatherAlertFragment fragment = new WeatherAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOCATION, location);
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The alerts last loaded for this location key ("lat,lng", zip code or city key): those of the cached WSI
     * forecast, else those of the WDT alert cache. Null when nothing was loaded.
     */
    public static List<WeatherAlert> getWeatherAlerts(String location) {
        // A non-null WSI report wins even when its alert list is null or empty; WDT is asked only
        // when no WSI forecast exists for the key.
        WeatherReport report = WsiWeatherParser.getWeatherForecast(location);
        if (report != null) {
            return report.getWeatherAlerts();
        }
        return WdtWeatherParser.getWeatherAlerts(location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_alert, container, false);
        LinearLayout alertList = view.findViewById(R.id.alert_list);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        String category = getArguments().getString(ARG_CATEGORY);
        List<WeatherAlert> alerts = getWeatherAlerts(getArguments().getString(ARG_LOCATION));
        if (alerts != null) {
            for (WeatherAlert alert : alerts) {
                // Exact, case-sensitive match; a null category argument matches no alert, since
                // equals(null) is false.
                if (alert.getCategory().equals(category)) {
                    alertList.addView(createAlertView(inflater, alertList, alert));
                }
            }
        }
        // The empty-state text shows when no row was added: the alert list was null, was empty, or
        // nothing matched the category.
        view.findViewById(R.id.alert_empty_text).setVisibility(alertList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Inflates with attachToRoot false, so the caller adds the row itself; the icon is chosen from
     * the headline text.
     */
    private View createAlertView(LayoutInflater inflater, ViewGroup parent, WeatherAlert alert) {
        View item = inflater.inflate(R.layout.item_weather_alert, parent, false);
        ((ImageView) item.findViewById(R.id.alert_icon)).setImageResource(WeatherLookups.getAlertResource(alert.getHeadline()));
        ((TextView) item.findViewById(R.id.alert_headline_text)).setText(alert.getHeadline());

        // A missing end time becomes "" so the format strings below still receive an argument in
        // that position.
        String endTime = alert.getEndTime() != null ? TIME_FORMAT.format(alert.getEndTime()) : "";
        String time;
        // With a start time, the start-time string receives headline, county name, county suffix,
        // start and end; otherwise the "until" string receives the same values without the start.
        if (alert.getStartTime() != null) {
            time = getString(StringRes.alert_with_start_time, alert.getHeadline(), alert.getCountyName(),
                    alert.getCountySuffix(), TIME_FORMAT.format(alert.getStartTime()), endTime);
        } else {
            time = getString(StringRes.alert_until_end_time, alert.getHeadline(), alert.getCountyName(),
                    alert.getCountySuffix(), endTime);
        }
        ((TextView) item.findViewById(R.id.alert_time_text)).setText(time);
        ((TextView) item.findViewById(R.id.alert_description_text)).setText(alert.getDescription());
        return item;
    }
}
