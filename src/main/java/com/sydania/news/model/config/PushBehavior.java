/*
 * Push notification settings read from JSON: providers, the name of the default provider, enabled
 * push services and segmentation tags. The default provider is matched by name ignoring case, and
 * services are matched by exact string.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import app.text.StringUtils;

import java.util.HashMap;
import java.util.List;

public final class PushBehavior {
  @SerializedName("providers") public List<PushProvider> providers;
  @SerializedName("defaultProvider") public String defaultProvider;
  @SerializedName("pushServices") public List<String> pushServices;
  @SerializedName("pushSegmentationTags") public List<PushSegmentationTag> pushSegmentationTags;

  public PushProvider getDefaultProvider() {
    // Returns the first provider whose name matches defaultProvider, ignoring case, or null.
    // providers is iterated without a null check, so it must be present.
    for (PushProvider provider : providers) if (provider.name.equalsIgnoreCase(defaultProvider)) return provider;
    return null;
  }

  public boolean closingsPushServiceEnabled() {
    if (pushServices != null) {
      for (String pushService : pushServices) {
        if (StringUtils.areEqual(pushService, "closings")) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean severeWeatherPushServiceEnabled() {
    if (pushServices != null) {
      for (String pushService : pushServices) {
        if (StringUtils.areEqual(pushService, "severeWeather")) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean inboxEnabled() {
    // True only when defaultProvider equals the name in this check, ignoring case, and that
    // provider exists with showInbox set.
    if (defaultProvider.equalsIgnoreCase("urbanAirship"))
      return getDefaultProvider() != null && getDefaultProvider().showInbox;
    return false;
  }

  public static final class PushSegmentationTag {
    @SerializedName("tag") public String tag;
    @SerializedName("title") public String title;
    @SerializedName("status") public boolean status;
    /**
     * Both constructors leave a tag visible and unselected.
     */
    public boolean visible = true;
    public boolean selected = false;

    public PushSegmentationTag() {}

    public PushSegmentationTag(String tag, String title, boolean status) {
      this.tag = tag;
      this.title = title;
      this.status = status;
    }

    /**
     * Equality uses only tag, so two tags with the same tag string are equal whatever their titles
     * or status. Two tags whose tag is null are never equal, even though both hash to 0.
     */
    @Override
    public boolean equals(Object obj) {
      if (tag != null && obj instanceof PushSegmentationTag) {
        String otherTag = ((PushSegmentationTag) obj).tag;
        if (otherTag != null) {
          return otherTag.equals(tag);
        }
      }
      return false;
    }

    @Override public int hashCode() {
      return tag != null ? tag.hashCode() : 0;
    }
  }

  public static final class PushProvider {
    @SerializedName("name") public String name;
    @SerializedName("appId") public String appId;
    @SerializedName("appKey") public String appKey;
    @SerializedName("appSecret") public String appSecret;
    @SerializedName("showInbox") public boolean showInbox;
    @SerializedName("gcmSender") public String gcmSender;

    /**
     * Copies five identity and credential fields into a new map keyed by field name. showInbox is
     * not included, and null fields are stored as null values.
     */
    public HashMap<String, String> getParams() {
      HashMap<String, String> params = new HashMap<>(6);
      params.put("name", name);
      params.put("appId", appId);
      params.put("appKey", appKey);
      params.put("appSecret", appSecret);
      params.put("gcmSender", gcmSender);
      return params;
    }
  }
}
