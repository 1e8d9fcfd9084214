/*
 * Holds three raw strings from the configuration JSON; @Keep protects them from code shrinking.
 */
package com.sydania.news.model.config;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
class Regionalization {
	@SerializedName("regions")
	String names;

	@SerializedName("amsAppIDs")
	String amsAppIds;

	@SerializedName("imageURLs")
	String logoUrls;
}
