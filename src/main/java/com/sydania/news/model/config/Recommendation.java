/*
 * Recommendation provider settings from JSON, plus a runtime initialized flag.
 * AppConfig.recommendationEnabled needs that flag along with a resolvable default provider.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import app.text.StringUtils;

import java.util.List;

public class Recommendation {
    @SerializedName("providers") private List<RecommendationProvider> providers;
    @SerializedName("defaultProvider") private String defaultProvider;
    /**
     * Starts false, and only setInitialized changes it here.
     */
    private boolean initialized;

    public static final class RecommendationProvider {
        @SerializedName("name") public String name;
        @SerializedName("widgetId") public String widgetId;
        @SerializedName("apiKey") public String apiKey;
        @SerializedName("publisherId") public String publisherId;
        @SerializedName("domain") public String domain;
    }

    /**
     * Matches the provider name ignoring case. Returns null when providers is null or nothing
     * matches.
     */
    public RecommendationProvider getProvider(String name) {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider.name.equalsIgnoreCase(name)) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getProvider, this matches the name exactly through StringUtils.areEqual and skips
     * null entries in the list.
     */
    public RecommendationProvider getDefaultProvider() {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider != null) {
                    if (StringUtils.areEqual(provider.name, defaultProvider)) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
