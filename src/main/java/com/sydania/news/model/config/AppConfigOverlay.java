package com.sydania.news.model.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** The extended config's "ccpa" object: the "do not sell my information" page the app links to. */
public class AppConfigOverlay {
    @SerializedName("title") public String title;
    @SerializedName("url") public String url;

    /**
     * Only a non-empty url makes the page valid; title may still be null.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}
