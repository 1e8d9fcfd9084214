/*
 * Holds the advertising part of the configuration JSON: target lists, video ads, ad networks and
 * one optional settings object per ad format. A format counts as enabled exactly when its settings
 * object is present. The first-item getters return null for a null or empty list. postInitialize
 * changes only the interstitial frequency.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "WeakerAccess"})
public final class Advertising {
	@SerializedName("adTargets")
	public List<AdTarget> adTargets = new ArrayList<>();

	@SerializedName("videoAds")
	public List<VideoAd> videoAds = new ArrayList<>();

	// Private, unlike the other lists, so callers reach it only through getAdNetwork and
	// getAdNetworks.
	@SerializedName("networks")
	private List<AdNetwork> networks = new ArrayList<>();

	@SerializedName("bannerAd")
	public BannerAd bannerAd;

	@SerializedName("inlineAd")
	public InlineAd inlineAd;

	@SerializedName("interstitialAd")
	public InterstitialAd interstitialAd;

	@SerializedName("splashAd")
	public SplashAd splashAd;

	@SerializedName("nativeAd")
	public NativeAd2 nativeAd;

	@SerializedName("launchSponsorship")
	public LaunchSponsorship launchSponsorship;

	@SerializedName("contentPageInlineAd")
	public ContentPageInlineAd contentPageInlineAd;

	public AdNetwork getAdNetwork() {
		// Only the first network is picked: with networks [A, B] this returns A, and a null or
		// empty list gives null.
		return networks != null && networks.size() > 0 ? networks.get(0) : null;
	}

	// Returns the list object itself, so changes a caller makes to it show up in this
	// configuration.
	public List<AdNetwork> getAdNetworks() {
		return networks;
	}

	public AdTarget getAdTarget() {
		return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
	}

	public boolean isBannerAdEnabled() {
		// Presence is the only switch: an empty bannerAd object {} in the JSON still counts as
		// enabled.
		return bannerAd != null;
	}

	public boolean isInlineAdEnabled() {
		return inlineAd != null;
	}

	public boolean isInterstitialAdsEnabled() {
		return interstitialAd != null;
	}

	public boolean isSplashAdsEnabled() {
		// A launch sponsorship alone also enables splash ads, even when splashAd is absent.
		return splashAd != null || launchSponsorship != null;
	}

	// Any adFrequency below 1, such as 0 or -3, becomes -1, the same value an absent key leaves,
	// so later code sees one marker for both cases. Values of 1 and above are unchanged, and
	// calling this again changes nothing.
	public void postInitialize() {
		if (isInterstitialAdsEnabled() && interstitialAd.adFrequency < 1) {
			interstitialAd.adFrequency = -1;
		}
	}

	public static final class AdNetwork {
		@SerializedName("type")
		public String type;

		@SerializedName("adNetworkKey")
		public String adNetworkKey;

		@SerializedName("adSplit")
		public int adSplit;
	}

	public static final class AdTarget implements Parcelable {

		@SerializedName("type")
		public String type;

		@SerializedName("target")
		public String target;

		/**
		 * Sets only target; type stays null and is written to a Parcel as null.
		 */
		public AdTarget(String target) {
			this.target = target;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Type is written before target, and the Parcel constructor reads them in this same
			// order.
			dest.writeString(type);
			dest.writeString(target);
		}

		protected AdTarget(Parcel in) {
			type = in.readString();
			target = in.readString();
		}

		public static final Creator<AdTarget> CREATOR = new Creator<AdTarget>() {
			@Override
			public AdTarget createFromParcel(Parcel source) {
				return new AdTarget(source);
			}

			@Override
			public AdTarget[] newArray(int size) {
				return new AdTarget[size];
			}
		};
	}

	public static final class VideoAd {
		@SerializedName("vastUrl")
		public String vastUrl;

		@SerializedName("adSplit")
		public int adSplit;
	}

	public static final class BannerAd {

		@SerializedName("autoHideBanner")
		public boolean autoHideBanner = true;
	}

	public static final class InlineAd {

		@SerializedName("inlineLocation")
		public int inlineLocation = 3;
	}

	public static final class InterstitialAd {

		@SerializedName("triggerEvent")
		public String triggerEvent;

		@SerializedName("adFrequency")
		public int adFrequency = -1;
	}

	// Has no fields: only its presence matters, through isSplashAdsEnabled.
	public static final class SplashAd {

	}

	public static final class NativeAd2 {
		@SerializedName("frequencyIndex")
		public int frequencyIndex = Integer.MAX_VALUE;

		@SerializedName("appInstallAdsPercentage")
		public int appInstallAdsPercentage = 0;
	}

	public static final class LaunchSponsorship {

		@SerializedName("triggerEvents")
		public List<String> triggerEvents;

		@SerializedName("showProbability")
		public int showProbability;

		@SerializedName("showDuration")
		public int showDuration;

		@SerializedName("minTimeBetweenPresentation")
		public int minTimeBetweenPresentation;

		@SerializedName("maxTimeBetweenPresentation")
		public int maxTimeBetweenPresentation;

		@SerializedName("image")
		public LaunchImage image;

		public static final class LaunchImage {

			/**
			 * These position values are static and not final, so they are shared by all instances
			 * and can be reassigned; the JSON position field itself is a string.
			 */
			public static int positionTop = 1;

			public static int positionMiddle = 2;

			public static int positionBottom = 3;

			public static String defaultPosition = "bottom";

			public static class ImageSource {

				@SerializedName("url")
				public String url;

				@SerializedName("scale")
				public int scale;
			}


			@SerializedName("position")
			public String position;

			@SerializedName("sources")
			public List<ImageSource> sources;
		}

		/**
		 * Static and not final, like the position constants above, so a reassignment affects every
		 * instance.
		 */
		public static String coldLaunchTrigger = "cold-launch";

		public static String foregroundTrigger = "foreground";
	}

	public static final class ContentPageInlineAd {

		@SerializedName("triggerEvents")
		public List<String> triggerEvents;
	}
}
