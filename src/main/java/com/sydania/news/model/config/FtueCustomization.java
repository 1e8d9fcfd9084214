/*
 * One first-run screen entry from JSON: a name, and two messages that default to empty strings. A
 * null name matches neither prompt check.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class FtueCustomization {
    @SerializedName("name") public String name;
    @SerializedName("primaryMessage") public String primaryMessage = "";
    @SerializedName("secondaryMessage") public String secondaryMessage = "";

    public boolean isPushNotificationPrompt() {
        return name != null && name.equals("pushNotificationPrompt");
    }

    public boolean isRegionalizationPrompt() {
        return name != null && name.equals("regionalizationPrompt");
    }
}
