/*
 * Holds customer settings from the configuration JSON and carries a few of them between Android
 * components as a Parcelable. getAffiliateId turns the JSON number or string into text once and
 * caches it. Parceling sends that cached text, and the Parcel constructor restores it directly
 * into the cache.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Customer implements Parcelable {

	@SerializedName("name")
	public String name;

	// May arrive as a number or a string
	@SerializedName("affiliateId")
	private JsonPrimitive affiliateId;

	@SerializedName("language")
	public String language;

	@SerializedName("configVersion")
	public String configVersion;

	@SerializedName("configTimestamp")
	public String configTimestamp;

	@SerializedName("dmaCode")
	public String dmaCode;

	@SerializedName("dmaRanking")
	public String dmaRanking;

	@SerializedName("premiumFeedAPIKey")
	public String premiumFeedApiKey;

	// Private affiliate id cache string
	private String affiliateIdCache;

	// To retrieve affiliate id
	public String getAffiliateId() {
		// After the first call, the cached text is returned even if affiliateId changes.
		if (affiliateIdCache != null) return affiliateIdCache;
		if (this.affiliateId == null) {
			affiliateIdCache = "0";
			return affiliateIdCache;
		}
		JsonPrimitive jsonPrimitive = this.affiliateId.getAsJsonPrimitive();
		// For example, JSON 1234 gives "1234" and "A12" gives "A12"; a boolean falls to the else
		// branch and gives "0".
		if (jsonPrimitive.isNumber()) {
			affiliateIdCache = String.valueOf(affiliateId.getAsNumber());
		} else if (jsonPrimitive.isString()) {
			affiliateIdCache = affiliateId.getAsString();
		} else {
			affiliateIdCache = "0";
		}
		return affiliateIdCache;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// Always sends a non-null id, computing and caching it first if needed.
		dest.writeString(affiliateIdCache == null ? getAffiliateId() : affiliateIdCache);
		dest.writeString(premiumFeedApiKey);
	}

	// The copy has affiliateId null but a filled cache, so getAffiliateId returns the sent text;
	// language and other unsent fields stay null.
	private Customer(Parcel in) {
		name = in.readString();
		affiliateIdCache = in.readString();
		premiumFeedApiKey = in.readString();
	}

	public static final Creator<Customer> CREATOR = new Creator<Customer>() {
		@Override
		public Customer createFromParcel(Parcel source) {
			return new Customer(source);
		}

		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};
}
