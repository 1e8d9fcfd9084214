/*
 * Brand fonts and primary colors read from JSON. postInitialize turns the color strings into color
 * ints.
 */
package com.sydania.news.model.config;

import android.graphics.Color;

import com.sydania.news.App;
import com.google.gson.annotations.SerializedName;

import app.res.ColorRes;

import app.util.ColorUtils;

public final class BrandCustomization {
    /**
     * Font names used when JSON omits these keys.
     */
    @SerializedName("primaryFont") public String primaryFont = "merriweather_bold";
    @SerializedName("secondaryFont") public String secondaryFont = "averta_regular";
    @SerializedName("primaryForegroundColor") private String primaryForegroundColor;
    public Integer primaryForegroundColorInt;
    @SerializedName("primaryBackgroundColor") private String primaryBackgroundColor;
    public Integer primaryBackgroundColorInt;
    @SerializedName("showCategoryPager") public boolean showCategoryPager = true;

    /**
     * Each color string goes through ColorUtils.getColorHexValue, then Color.parseColor. A missing
     * foreground becomes white, and a missing background comes from the default_primary_background
     * resource. The Int fields stay null until this runs.
     */
    public void postInitialize() {
        if (primaryForegroundColor != null)
            primaryForegroundColorInt = Color.parseColor(ColorUtils.getColorHexValue(primaryForegroundColor));
        else
            primaryForegroundColorInt = Color.WHITE;

        if(primaryBackgroundColor != null)
            primaryBackgroundColorInt = Color.parseColor(ColorUtils.getColorHexValue(primaryBackgroundColor));
        else primaryBackgroundColorInt = App.getContext().getResources().getColor(ColorRes.default_primary_background);
    }
}
