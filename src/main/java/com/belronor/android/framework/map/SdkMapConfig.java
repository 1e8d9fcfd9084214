/*
 * Derives feature flags and a configuration file name from an API key. The constructor checks the
 * key against five Base64-encoded constants in order and takes the first match. A key that matches
 * none disables maps, weather and traffic and selects undefined_sdk_map_config.xml.
 */
package com.belronor.android.framework.map;

import android.util.Base64;

import app.util.RadarIdUtils;

public final class SdkMapConfig {

	/**
	 * All four fields are fixed at construction, and MapManager opens the app configuration
	 * resource named by getConfigFileName.
	 */
	private final boolean mapsEnabled;
	private final boolean weatherEnabled;
	private final boolean trafficEnabled;
	private final String configFileName;

	private SdkMapConfig(final String apiKey) {
		if (keyMatches(apiKey, "N0B7XGP7RADjMAI5Gn94EDr2FJQBCTTsHQQRXBC3SGs8SiWI")) {
			configFileName = "weather_sdk_map_config.xml";
			mapsEnabled = true;
			weatherEnabled = false;
			trafficEnabled = false;
		} else if (keyMatches(apiKey, "M0PaPqe6PtQyYKUvYe47EPBaBDUsTqWyUgXRFjLLEwNASHA7")) {
			configFileName = "traffic_sdk_map_config.xml";
			mapsEnabled = true;
			weatherEnabled = false;
			trafficEnabled = true;
		} else if (keyMatches(apiKey, "RDw2LTDrHHGtOAwBLl13CHA6VLsgNMLdVmv5AyIvCPLeEla3")) {
			configFileName = "full_sdk_map_config.xml";
			mapsEnabled = true;
			weatherEnabled = false;
			trafficEnabled = true;
		} else if (keyMatches(apiKey, "QzSFDjVuHzVuBDK4KP07DxH5RSt8EuHeSrXRE5LhAka1YXKm")) {
			configFileName = "weather_sdk_map_config.xml";
			mapsEnabled = true;
			weatherEnabled = true;
			trafficEnabled = false;
		} else if (keyMatches(apiKey, "NUMwGVI6DfjcLNTCEe82DRV6EAQZJpkmBMXcSrjASOD8Z2S=")) {
			configFileName = "full_sdk_map_config.xml";
			mapsEnabled = true;
			weatherEnabled = true;
			trafficEnabled = true;
		} else {
			configFileName = "undefined_sdk_map_config.xml";
			mapsEnabled = false;
			weatherEnabled = false;
			trafficEnabled = false;
		}
	}

	/**
	 * The only way to build an instance; it always returns a new, non-null object.
	 */
	public static SdkMapConfig fromKey(final String key) {
		return new SdkMapConfig(key);
	}

	private static boolean keyMatches(final String apiKey, final String encodedKey) {
		// Decodes the constant with the platform default charset and leaves the comparison with
		// the given key to RadarIdUtils.matches.
		return RadarIdUtils.matches(apiKey, new String(Base64.decode(encodedKey, Base64.DEFAULT)));
	}

	String getConfigFileName() {
		return configFileName;
	}

	boolean isWeatherEnabled() {
		return weatherEnabled;
	}

	boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	boolean isMapsEnabled() {
		return mapsEnabled;
	}
}
