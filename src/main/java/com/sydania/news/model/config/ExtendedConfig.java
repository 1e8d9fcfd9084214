/*
 * Extra configuration read from JSON: extended sections, navigation items, first-run screens, a
 * ccpa overlay, a nullable enableCrashlytics flag and a shouldResetFTUE flag.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtendedConfig {
 public @SerializedName("extendedSections") List<Section> extendedSections;
 public @SerializedName("navigationBar") List<NavigationItem> navigationBar;
 public @SerializedName("firstTimeUserExperience") List<FtueCustomization> firstTimeUserExperience;
 public @SerializedName("ccpa") AppConfigOverlay ccpa;
 public @SerializedName("enableCrashlytics") Boolean enableCrashlytics;
 public @SerializedName("shouldResetFTUE") boolean shouldResetFTUE;
}
