/*
 * Describes one section of the app configuration: its type, feeds, video, ad settings, layout and
 * colors. It is read from JSON and passed between components as a Parcelable. After JSON parsing,
 * postInitialize turns the color strings into integer colors and assigns a uuid; until then those
 * fields are null. Feed, Video and AdUnitSize are Parcelables written inside a Section. Sections
 * nest recursively through subsections. writeToParcel and the Parcel constructor must handle
 * fields in the same order.
 */
package com.sydania.news.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.ColorUtils;
import app.text.StringUtils;

@SuppressWarnings("unused")
public final class Section implements Parcelable {
	@SerializedName("title")
	public String title;

	@SerializedName("route")
	public String route;

	@SerializedName("type")
	public String type;

	/**
	 * A Boolean rather than a boolean, so a missing key stays null and differs from false; showAds
	 * treats null as true.
	 */
	@SerializedName("showAds")
	public Boolean showAdsFlag;

	@SerializedName("subsections")
	public List<Section> subsections;

	@SerializedName("adTargets")
	public List<Advertising.AdTarget> adTargets;

	@SerializedName("feeds")
	public List<Feed> feeds;

	@SerializedName("video")
	public Video video;

	@SerializedName("adUnitSize")
	public AdUnitSize adUnitSize;

	@SerializedName("layoutType")
	public String layoutType;

	@SerializedName("displayCount")
	public int displayCount;

	@SerializedName("perLoadCount")
	public int perLoadCount;

	@SerializedName("includeInPager")
	public boolean includeInPager;

	@SerializedName("targetDisplay")
	public String targetDisplay;

	/**
	 * Not written to a Parcel, so a parceled copy reports 0.
	 */
	@SerializedName("homePageIndex")
	private int homePageIndex;
	/**
	 * Not read from JSON: postInitialize sets it, and Parcels carry it over.
	 */
	public String uuid;

	@SerializedName("categoryForegroundColor")
	private String categoryForegroundColor;
	public Integer foregroundColorValue;

	@SerializedName("categoryBackgroundColor")
	private String categoryBackgroundColor;
	public Integer backgroundColorValue;

	@SerializedName("categoryHighlightColor")
	private String categoryHighlightColor;
	public Integer highlightColorValue;

	@SerializedName("categoryTimestampColor")
	private String categoryTimestampColor;
	public Integer timestampColorValue;

	@SerializedName("backgroundImageUrl")
	public String backgroundImageUrl;

	@SerializedName("titleImageUrl")
	public String titleImageUrl;

	@SerializedName("hideTitleOnImage")
	public boolean hideTitleOnImage;

	@SerializedName("hasDifferentLayoutTypes")
	public boolean hasDifferentLayoutTypes = false;

	/**
	 * Each non-null color string passes through ColorUtils.getColorHexValue and then
	 * Color.parseColor, which throws IllegalArgumentException for text it cannot parse; a null
	 * string leaves its value null. Each call also replaces uuid with a new random one, so calling
	 * it twice changes the section's identity.
	 */
	public void postInitialize() {
		foregroundColorValue = categoryForegroundColor != null ? Color
				.parseColor(ColorUtils.getColorHexValue(categoryForegroundColor)) : null;
		backgroundColorValue = categoryBackgroundColor != null ? Color
				.parseColor(ColorUtils.getColorHexValue(categoryBackgroundColor)) : null;
		highlightColorValue = categoryHighlightColor != null ? Color
				.parseColor(ColorUtils.getColorHexValue(categoryHighlightColor)) : null;
		timestampColorValue = categoryTimestampColor != null ? Color
				.parseColor(ColorUtils.getColorHexValue(categoryTimestampColor)) : null;

		this.uuid = UUID.randomUUID().toString();
	}

	// Only this constructor applies the defaults
	public Section() {
		// The title "default" makes hasTitle return false.
		title = "default";
		type = "standard";
		targetDisplay = "newsItemList";
		layoutType = "itemVerticalList";
		perLoadCount = 20;
		subsections = new ArrayList<>();
		adTargets = new ArrayList<>();
		feeds = new ArrayList<>();
	}

	public Section(List<Advertising.AdTarget> adTargets) {
		// All other fields keep Java defaults: references are null and ints are 0.
		this.adTargets = adTargets;
	}

	public Section(String title) {
		// As with the list constructor, every other field keeps its Java default.
		this.title = title;
	}

	public Advertising.AdTarget getAdTarget() {
		return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
	}

	public Feed getFeed() {
		// Returns the first feed only, or null for a null or empty list.
		return feeds != null && feeds.size() > 0 ? feeds.get(0) : null;
	}

	@SuppressWarnings("SameParameterValue")
	public int getHomePageIndex() {
		return homePageIndex;
	}

	public boolean hasFeedUrl() {
		// Only the first feed's feedUrl is checked; later feeds are ignored.
		return feeds != null && !feeds.isEmpty() && feeds.get(0).feedUrl != null;
	}

	public boolean hasSlideshowFeed() {
		// Like hasFeedUrl, this looks only at the first feed's contentType.
		return feeds != null && feeds.size() > 0 && StringUtils.areEqual(feeds.get(0).contentType, "image-slideshow");
	}

	public boolean hasTitle() {
		// The comparison ignores case, so "Default" or "DEFAULT" also means no title.
		return !title.equalsIgnoreCase("default");
	}

	public boolean hasValidRoute() {
		// An empty route counts as invalid, just like null.
		return route != null && route.length() > 0;
	}

	public boolean isBreakingNews() {
		return StringUtils.areEqual(type, "breaking");
	}

	public boolean isClosing() {
		return StringUtils.areEqual(type, "closings");
	}

	public boolean isHomepage() {
		return StringUtils.areEqual(type, "homepage");
	}

	public boolean isStandard() {
		// Also true for any type string outside the four named ones: "video" counts as standard,
		// while "closings", "breaking", "homepage" and "weather" do not.
		return StringUtils.areEqual(type, "standard") || (!isClosing() && !isBreakingNews() && !isHomepage() && !isWeather());
	}

	public boolean isTargetDisplayExternalBrowser() {
		return StringUtils.areEqual(targetDisplay, "externalBrowser");
	}

	public boolean isTargetDisplayInternalBrowser() {
		return StringUtils.areEqual(targetDisplay, "internalBrowser");
	}

	public boolean isWeather() {
		return StringUtils.areEqual(type, "weather");
	}

	public boolean showAds() {
		// A missing showAds key in the JSON means ads are shown.
		return showAdsFlag != null ? showAdsFlag : true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(route);
		dest.writeString(type);
		// Packs the three states of showAdsFlag into one int: null becomes -1, true becomes 1 and
		// false becomes 0.
		dest.writeInt(showAdsFlag == null ? -1 : showAdsFlag ? 1 : 0);
		// Each subsection is written recursively by this same method.
		dest.writeTypedList(subsections);
		dest.writeTypedList(feeds);
		dest.writeTypedList(adTargets);
		dest.writeParcelable(video, flags);
		dest.writeParcelable(adUnitSize, flags);
		dest.writeString(layoutType);
		dest.writeString(this.uuid);
		dest.writeInt(this.displayCount);
		dest.writeInt(this.perLoadCount);
		dest.writeInt(this.includeInPager ? 1 : 0);
		dest.writeInt(this.hideTitleOnImage ? 1 : 0);
		dest.writeString(this.targetDisplay);
		dest.writeString(this.backgroundImageUrl);
		dest.writeString(this.titleImageUrl);
		// writeValue keeps nulls, so an unset color is still null after the round trip.
		dest.writeValue(this.foregroundColorValue);
		dest.writeValue(this.backgroundColorValue);
		dest.writeValue(this.highlightColorValue);
		dest.writeValue(this.timestampColorValue);
		// Written last, and the constructor reads it last.
		dest.writeInt(this.hasDifferentLayoutTypes ? 1 : 0);
	}

	protected Section(Parcel in) {
		title = in.readString();
		route = in.readString();
		type = in.readString();
		int tmpShowAdsFlag = in.readInt();
		// Reverses the packing: -1 gives null, 1 gives true, and any other value gives false.
		showAdsFlag = tmpShowAdsFlag == -1 ? null : tmpShowAdsFlag == 1;
		subsections = new ArrayList<>();
		// Nested sections are rebuilt through this class's own CREATOR.
		in.readTypedList(subsections, CREATOR);
		feeds = new ArrayList<>();
		in.readTypedList(feeds, Feed.CREATOR);
		adTargets = new ArrayList<>();
		in.readTypedList(adTargets, Advertising.AdTarget.CREATOR);

		video = in.readParcelable(Video.class.getClassLoader());
		adUnitSize = in.readParcelable(AdUnitSize.class.getClassLoader());
		layoutType = in.readString();

		uuid = in.readString();
		displayCount = in.readInt();
		perLoadCount = in.readInt();
		includeInPager = in.readInt() == 1;
		hideTitleOnImage = in.readInt() == 1;

		targetDisplay = in.readString();
		backgroundImageUrl = in.readString();
		titleImageUrl = in.readString();

		// readValue returns Object, so the result is cast back to Integer; a null written earlier
		// comes back as null.
		foregroundColorValue = (Integer) in.readValue(Section.class.getClassLoader());
		backgroundColorValue = (Integer) in.readValue(Section.class.getClassLoader());
		highlightColorValue = (Integer) in.readValue(Section.class.getClassLoader());
		timestampColorValue = (Integer) in.readValue(Section.class.getClassLoader());

		hasDifferentLayoutTypes = in.readInt() == 1;
	}

	/**
	 * Used by Parcel to rebuild sections, including every nested subsection.
	 */
	public static final Creator<Section> CREATOR = new Creator<Section>() {
		@Override
		public Section createFromParcel(Parcel source) {
			return new Section(source);
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};

	/**
	 * One content feed. Section's helpers read only the first feed in its list.
	 */
	public static final class Feed implements Parcelable {

		@SerializedName("contentType")
		public String contentType;

		@SerializedName("categoryId")
		public String categoryId;

		@SerializedName("feedUrl")
		public String feedUrl;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(contentType);
			dest.writeString(categoryId);
			dest.writeString(feedUrl);
		}

		protected Feed(Parcel in) {
			contentType = in.readString();
			categoryId = in.readString();
			feedUrl = in.readString();
		}

		public static final Creator<Feed> CREATOR = new Creator<Feed>() {
			@Override
			public Feed createFromParcel(Parcel source) {
				return new Feed(source);
			}

			@Override
			public Feed[] newArray(int size) {
				return new Feed[size];
			}
		};
	}

	public static final class Video implements Parcelable {

		@SerializedName("feed")
		public Feed feed;

		@SerializedName("livestreamServiceUrl")
		public String livestreamServiceUrl;

		@SerializedName("streamUrl")
		public String streamUrl;

		@SerializedName("placeholderImageUrl")
		public String placeholderImageUrl;

		public boolean hasLiveStreamServiceUrl() {
			// TextUtils.isEmpty treats both null and "" as missing.
			return !TextUtils.isEmpty(livestreamServiceUrl);
		}

		public boolean hasStreamUrl() {
			return !TextUtils.isEmpty(streamUrl);
		}

		public boolean hasVideoClipsFeed() {
			return feed != null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The three URLs are written before feed rather than in declaration order, and the
			// Parcel constructor reads them in the same order.
			dest.writeString(livestreamServiceUrl);
			dest.writeString(streamUrl);
			dest.writeString(placeholderImageUrl);
			dest.writeParcelable(feed, flags);
		}

		protected Video(Parcel in) {
			livestreamServiceUrl = in.readString();
			streamUrl = in.readString();
			placeholderImageUrl = in.readString();
			feed = in.readParcelable(Feed.class.getClassLoader());
		}

		public static final Creator<Video> CREATOR = new Creator<Video>() {
			@Override
			public Video createFromParcel(Parcel source) {
				return new Video(source);
			}

			@Override
			public Video[] newArray(int size) {
				return new Video[size];
			}
		};
	}

	/**
	 * Width and height from the JSON, carried through a Parcel as two ints in that order.
	 */
	public static final class AdUnitSize implements Parcelable {

		@SerializedName("width")
		public int width;

		@SerializedName("height")
		public int height;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.width);
			dest.writeInt(this.height);
		}

		protected AdUnitSize(Parcel in) {
			this.width = in.readInt();
			this.height = in.readInt();
		}

		public static final Creator<AdUnitSize> CREATOR = new Creator<AdUnitSize>() {
			@Override
			public AdUnitSize createFromParcel(Parcel source) {
				return new AdUnitSize(source);
			}

			@Override
			public AdUnitSize[] newArray(int size) {
				return new AdUnitSize[size];
			}
		};
	}
}
