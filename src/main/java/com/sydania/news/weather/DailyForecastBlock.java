/*
 * Shows a titled, horizontally scrolling strip of daily forecasts that opens WeatherActivity when
 * the block or any day row is tapped. The constructor inflates the layout and wires a
 * ForecastAdapter to the list. setWeatherForecast then drives each update: it applies the section
 * colours first, which also rebuilds the adapter's tinted temperature icons, then sets the title,
 * hands the adapter the forecast list, unit flag and day limit, and finally triggers a rebind.
 * Colours are applied before the rebind so that every bound row picks up the current tint and
 * icons.
 */
package com.sydania.news.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.ColorUtils;
import app.weather.WeatherLookups;

import java.util.ArrayList;
import java.util.List;

public final class DailyForecastBlock extends FrameLayout {

    private RecyclerView recyclerView;
    private ForecastAdapter adapter;
    private CustomTextView titleView, moreLabel;
    private ConstraintLayout container;

    public DailyForecastBlock(Context context) {
        this(context, null);
    }

    private static void openWeatherActivity(Context context, View v) {
        context.startActivity(new Intent(context, WeatherActivity.class));
    }

    /**
     * Every other constructor chains here. The block replaces any caller-supplied layout params
     * with full width, wrap-content height and vertical centring.
     */
    public DailyForecastBlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, LayoutRes.dailyForecastBlock, this);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        titleView = findViewById(ViewIds.title);
        recyclerView = findViewById(ViewIds.forecastList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        adapter = new ForecastAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        container = findViewById(ViewIds.container);
        moreLabel = findViewById(ViewIds.moreLabel);
        // The whole block acts as one tap target, so tapping the title or the more label also
        // opens the weather screen.
        setOnClickListener(v -> openWeatherActivity(context, v));
    }

    /**
     * Colours come from the section's foreground and background values. The title is formatted
     * with daysRequested, so it names the requested count even when the report holds fewer days.
     */
    public void setWeatherForecast(Section section, WeatherReport weatherReport, boolean isFahrenheit, int daysRequested, int brandColor) {
        applyColors(section.foregroundColorValue, section.backgroundColorValue);

        titleView.setText(getResources().getString(StringRes.dailyForecastTitle, daysRequested));
        adapter.setForecasts(weatherReport.getDailyForecasts(), isFahrenheit, daysRequested);
        adapter.notifyDataSetChanged();
    }

    public DailyForecastBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyForecastBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * primaryColor tints the title, the more label, its trailing arrow and every row's text and
     * temperature icons. backgroundColor fills both this view and the inner container. A fresh
     * arrow drawable is loaded on each call before it is tinted.
     */
    private void applyColors(Integer primaryColor, Integer backgroundColor) {
        adapter.applyTint(primaryColor);
        ColorUtils.setBackgroundColor(this, backgroundColor);
        ColorUtils.setBackgroundColor(container, backgroundColor);
        ColorUtils.setTextColor(titleView, primaryColor);
        ColorUtils.setTextColor(moreLabel, primaryColor);
        Drawable drawable = ContextCompat.getDrawable(getContext(), Drawable2.moreArrow);
        ColorUtils.setTintColor(drawable, primaryColor);
        moreLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Only the day, icon, temperature and precipitation views are looked up once per inflated row.
     * Binding fills them again on every recycle.
     */
    private final class ForecastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView dayView;
        private ImageView iconView;
        private CustomTextView lowView;
        private CustomTextView highView;
        private CustomTextView precipitationView;

        public ForecastViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dayView = itemView.findViewById(ViewIds.dayOfWeek);
            lowView = itemView.findViewById(ViewIds.lowTemperature);
            highView = itemView.findViewById(ViewIds.highTemperature);
            iconView = itemView.findViewById(ViewIds.weatherIcon);
            precipitationView = itemView.findViewById(ViewIds.precipitationChance);
        }

        /**
         * Every row opens the same weather screen; the tapped day is not passed along.
         */
        @Override
        public void onClick(View v) {
            final Context context = v.getContext();
            context.startActivity(new Intent(context, WeatherActivity.class));
        }
    }

    /**
     * The adapter holds display state between setForecasts and applyTint calls. It does not notify
     * itself, so the outer view calls notifyDataSetChanged after updating it.
     */
    private final class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {

        private LayoutInflater inflater;
        private Resources resources;
        private List<DailyForecast> forecasts = new ArrayList<>();
        private boolean useFahrenheit;
        private int itemCount;

        private Integer tintColor;
        private Drawable highIcon;
        private Drawable lowIcon;

        ForecastAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
        }

        /**
         * The given list is stored as is rather than copied. itemCount is only an upper bound that
         * getItemCount applies later.
         */
        void setForecasts(List<DailyForecast> forecasts, boolean useFahrenheit, int itemCount) {
            this.forecasts = forecasts;
            this.useFahrenheit = useFahrenheit;
            this.itemCount = itemCount;
        }

        /**
         * Reloads both temperature icons and tints them. Rows bound afterwards share these two
         * drawable instances, and rows already on screen keep the old ones until they are rebound.
         */
        void applyTint(Integer tintColor) {
            this.tintColor = tintColor;
            lowIcon = ContextCompat.getDrawable(getContext(), Drawable2.lowTemperatureIcon);
            ColorUtils.setTintColor(lowIcon, tintColor);

            highIcon = ContextCompat.getDrawable(getContext(), Drawable2.highTemperatureIcon);
            ColorUtils.setTintColor(highIcon, tintColor);
        }

        @Override
        public int getItemCount() {
            // The row count is capped by both the request and the data. With 5 requested and 7
            // forecasts, 5 rows show. With 10 requested and 7 forecasts, 7 rows show.
            return Math.min(itemCount, forecasts.size());
        }

        @Override
        public void onBindViewHolder(ForecastViewHolder holder, int position) {
            DailyForecast forecast = forecasts.get(position);
            // The day label is the first three characters in upper case, so "Wednesday" becomes
            // "WED". A name shorter than three characters makes substring throw.
            String day = forecast.getDayOfWeek().substring(0, 3).toUpperCase();
            holder.dayView.setText(day);
            ColorUtils.setTextColor(holder.dayView, tintColor);

            // The same temperature string resource formats both bounds, so the unit flag only
            // decides which of the two stored readings is shown.
            int low = useFahrenheit ? forecast.getLowTemperatureF() : forecast.getLowTemperatureC();
            holder.lowView.setText(resources.getString(StringRes.temperature, low));
            ColorUtils.setTextColor(holder.lowView, tintColor);
            holder.lowView.setCompoundDrawablesWithIntrinsicBounds(lowIcon, null, null, null);

            int high = useFahrenheit ? forecast.getHighTemperatureF() : forecast.getHighTemperatureC();
            holder.highView.setText(resources.getString(StringRes.temperature, high));
            ColorUtils.setTextColor(holder.highView, tintColor);
            holder.highView.setCompoundDrawablesWithIntrinsicBounds(highIcon, null, null, null);

            final String iconUrl = forecast.getIconUrl();
            // A non-empty icon URL is loaded remotely, and the fallback drawable replaces it if
            // loading fails. Otherwise the icon code is mapped to a bundled drawable.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.get().load(iconUrl).error(Drawable2.weatherIconFallback).into(holder.iconView);
            } else {
                int weatherDrawable = WeatherLookups.getWeatherDrawable(forecast.getIconCode());
                holder.iconView.setImageResource(weatherDrawable);
            }

            String formatted = resources.getString(StringRes.precipitationChance, forecast.getPrecipitationChance());
            holder.precipitationView.setText(formatted);
            ColorUtils.setTextColor(holder.precipitationView, tintColor);
        }

        @Override
        public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(LayoutRes.dailyForecastItem, parent, false);
            return new ForecastViewHolder(view);
        }
    }
}
