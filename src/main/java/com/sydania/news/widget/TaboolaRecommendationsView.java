/*
 * Fetches the recommendations configured under "taboola" for one article and lists them as
 * vertical rows; it also holds the row-building helper that the other recommendation view reuses.
 * loadRecommendations reads the provider from the app config and sends one asynchronous Retrofit
 * call carrying the provider's keys, the article URL and the device's Android ID. The callback
 * turns each returned item into a row through addRow.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.endpoint.TaboolaApiInterface;

import app.config.AppConfigManager;
import app.listener.RecommendationClickListener;
import app.network.ApiClient;
import app.res.R;
import responses.TaboolaResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stories Taboola recommends for an article (provider "taboola" of the config), asked from the
 * recommendations API, one row per item; a click on a row goes to the listener with the item's url.
 */
public class TaboolaRecommendationsView extends LinearLayout
{
    private RecommendationClickListener recommendationClickListener;
    /**
     * Set when the request is made and never cleared, which is what limits each view to a single
     * load.
     */
    private Call<TaboolaResponse> call;

    public TaboolaRecommendationsView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setRecommendationClickListener(RecommendationClickListener listener)
    {
        this.recommendationClickListener = listener;
    }

    public void loadRecommendations(String articleUrl)
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        Recommendation.RecommendationProvider provider = appConfig.recommendation != null
                ? appConfig.recommendation.getProvider("taboola") : null;
        // A missing recommendation section or provider, or an earlier load, makes this call a
        // no-op.
        if (provider == null || call != null)
        {
            return;
        }
        // The secure-settings ANDROID_ID is sent as the last request argument.
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        call = ApiClient.getClient("dynamic").create(TaboolaApiInterface.class).getRecommendations(
                provider.publisherId, "mobile", provider.apiKey, 4, "mix", true, "text",
                articleUrl, articleUrl, "init", deviceId);
        call.enqueue(new Callback<TaboolaResponse>()
        {
            @Override
            public void onResponse(Call<TaboolaResponse> call, Response<TaboolaResponse> response)
            {
                TaboolaResponse body = response.body();
                // A null body (unsuccessful response) or a missing item list leaves the view
                // empty.
                if (body == null || body.list == null)
                {
                    return;
                }
                for (TaboolaResponse.Item item : body.list)
                {
                    // Only the first thumbnail is used; a null or empty thumbnail list passes
                    // null, which makes addRow hide the image.
                    String thumbnail = item.thumbnail != null && !item.thumbnail.isEmpty()
                            ? item.thumbnail.get(0).url : null;
                    addRow(TaboolaRecommendationsView.this, recommendationClickListener, item.name, thumbnail,
                            item.branding, item.url);
                }
            }

            @Override
            public void onFailure(Call<TaboolaResponse> call, Throwable t)
            {
            }
        });
    }

    /** A row of a recommendation view (this one's or RevContent's): title, branding, thumbnail; a click goes to the listener. */
    static void addRow(LinearLayout view, RecommendationClickListener listener, String title, String thumbnail,
            String branding, String url)
    {
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly at the end, which keeps rows in response order.
        View row = LayoutInflater.from(view.getContext()).inflate(R.layout.item_recommendation, view, false);
        ((TextView) row.findViewById(R.id.recommendationTitle)).setText(title);
        ((TextView) row.findViewById(R.id.recommendationBranding)).setText(branding);
        ImageView image = row.findViewById(R.id.recommendationImage);
        // TextUtils.isEmpty covers both null and an empty string, so rows without an image
        // collapse the image slot with GONE instead of loading nothing.
        if (TextUtils.isEmpty(thumbnail))
        {
            image.setVisibility(GONE);
        }
        else
        {
            Picasso.get().load(thumbnail).into(image);
        }
        // The listener and url are captured now, so replacing a view's listener later does not
        // affect rows already added.
        row.setOnClickListener(v -> listener.onRecommendationClicked(url));
        view.addView(row);
    }

    /** Called when the recommendations come into view. */
    public void trackViewEvent()
    {
        // the view event goes to the recommendation service with its items; the answer has none yet
    }
}
