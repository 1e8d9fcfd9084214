package com.sydania.news.widget;

import android.content.Context;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.endpoint.TaboolaApiInterface;

import app.config.AppConfigManager;
import app.listener.RecommendationClickListener;
import app.network.ApiClient;
import responses.TaboolaResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stories Taboola recommends for an article (provider "taboola" of the config), asked from the
 * recommendations API. The answer's model carries no items yet, so the view stays empty.
 */
public class TaboolaRecommendationsView extends LinearLayout
{
    private RecommendationClickListener recommendationClickListener;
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
        if (provider == null || call != null)
        {
            return;
        }
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        call = ApiClient.getClient("dynamic").create(TaboolaApiInterface.class).getRecommendations(
                provider.publisherId, "mobile", provider.apiKey, 4, "mix", true, "text",
                articleUrl, articleUrl, "init", deviceId);
        call.enqueue(new Callback<TaboolaResponse>()
        {
            @Override
            public void onResponse(Call<TaboolaResponse> call, Response<TaboolaResponse> response)
            {
            }

            @Override
            public void onFailure(Call<TaboolaResponse> call, Throwable t)
            {
            }
        });
    }

    /** Called when the recommendations come into view. */
    public void trackViewEvent()
    {
        // the view event goes to the recommendation service with its items; the answer has none yet
    }
}
