/*
 * Search settings from JSON. When keys are absent, ads are shown, 50 results are requested and the
 * affiliate list is empty.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class SearchConfig {
  @SerializedName("showAds") public boolean showAds = true;
  @SerializedName("adTargets") private List<Advertising.AdTarget> adTargets;
  @SerializedName("resultCount") public int resultCount = 50;
  @SerializedName("baseUrl") public String baseUrl;
  @SerializedName("affiliateIds") public List<String> affiliateIds = new ArrayList<>();

  /**
   * Only the first ad target is used. Returns null when the list is null or empty.
   */
  public Advertising.AdTarget getAdTarget() {
    if (adTargets != null && adTargets.size() > 0) {
      return adTargets.get(0);
    }
    return null;
  }

}
