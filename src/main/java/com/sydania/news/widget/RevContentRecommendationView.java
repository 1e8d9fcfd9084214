package com.sydania.news.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.endpoint.RevContentApi;

import app.config.AppConfigManager;
import app.listener.RecommendationClickListener;
import app.network.ApiClient;
import app.res.R;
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
                // the "dynamic" client calls back on its own thread; the rows are added on the main thread
                post(() -> {
                    RevContentResponse body = response.body();
                    if (body == null)
                    {
                        return;
                    }
                    for (RevContentResponse.Item item : body)
                    {
                        addRow(item.headline, item.image, item.brand, item.url);
                    }
                });
            }

            @Override
            public void onFailure(Call<RevContentResponse> call, Throwable t)
            {
            }
        });
    }

    private void addRow(String title, String thumbnail, String branding, String url)
    {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_recommendation, this, false);
        ((TextView) row.findViewById(R.id.recommendationTitle)).setText(title);
        ((TextView) row.findViewById(R.id.recommendationBranding)).setText(branding);
        ImageView image = row.findViewById(R.id.recommendationImage);
        if (TextUtils.isEmpty(thumbnail))
        {
            image.setVisibility(GONE);
        }
        else
        {
            Picasso.get().load(thumbnail).into(image);
        }
        row.setOnClickListener(v -> recommendationClickListener.onRecommendationClicked(url));
        addView(row);
    }
}
