/*
 * Tracking identifiers read from JSON. AppConfig treats tracking as enabled whenever this block is
 * present.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class TrackingConfig {
  @SerializedName("facebookAppId") public String facebookAppId;
  @SerializedName("revealAPIKey") public String revealApiKey;
}
