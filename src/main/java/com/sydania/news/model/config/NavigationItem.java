/*
 * Navigation bar entry read from JSON, holding a name and an optional live stream service URL.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class NavigationItem {
    @SerializedName("name") public String name;
    @SerializedName("liveStreamServiceUrl") public String liveStreamServiceUrl;
    public static String liveIconName = "liveIcon";
}
