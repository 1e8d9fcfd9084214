/*
 * Region entry, read from JSON or built by AppConfig.postInitialize from the regionalization
 * strings.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public final class Region {
  @SerializedName("name") public String name;
  @SerializedName("amsAppId") public String amsAppId;
  @SerializedName("logoUrl") public String logoUrl;
}
