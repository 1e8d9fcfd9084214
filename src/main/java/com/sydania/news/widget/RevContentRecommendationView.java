/*
 * Fetches the recommendations configured under "revContent" for one article and shows them as rows
 * stacked vertically. loadRecommendations reads that provider from the app config and builds one
 * asynchronous Retrofit call with the provider's keys, the article URL and the device's default
 * WebView user agent. On a response it adds one row per item through
 * TaboolaRecommendationsView.addRow, so both recommendation views share one row layout.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.endpoint.RevContentApi;

import app.config.AppConfigManager;
import app.listener.RecommendationClickListener;
import app.network.ApiClient;
import responses.RevContentResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stories RevContent recommends for an article (provider "revContent" of the config), asked from the
 * RevContent API, one row per item; a click on a row goes to the listener with the item's url.
 */
public class RevContentRecommendationView extends LinearLayout
{
    /**
     * Captured into each row at the moment the row is added, so it should be set before
     * loadRecommendations is called.
     */
    private RecommendationClickListener recommendationClickListener;
    private Call<RevContentResponse> call;

    public RevContentRecommendationView(Context context)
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
                ? appConfig.recommendation.getProvider("revContent") : null;
        // Without a configured provider nothing is requested, and a non-null call means this view
        // has already loaded, so later calls, even with another URL, are ignored.
        if (provider == null || call != null)
        {
            return;
        }
        call = ApiClient.getClient("dynamic").create(RevContentApi.class).getRecommendation(
                provider.apiKey, provider.publisherId, provider.widgetId, provider.domain, 0, 4, articleUrl,
                WebSettings.getDefaultUserAgent(getContext()));
        call.enqueue(new Callback<RevContentResponse>()
        {
            @Override
            public void onResponse(Call<RevContentResponse> call, Response<RevContentResponse> response)
            {
                RevContentResponse body = response.body();
                // Retrofit gives a null body for an unsuccessful response, so the view stays empty
                // then, as it does on failure.
                if (body == null)
                {
                    return;
                }
                for (RevContentResponse.Item item : body)
                {
                    TaboolaRecommendationsView.addRow(RevContentRecommendationView.this, recommendationClickListener,
                            item.headline, item.image, item.brand, item.url);
                }
            }

            @Override
            public void onFailure(Call<RevContentResponse> call, Throwable t)
            {
            }
        });
    }
}
