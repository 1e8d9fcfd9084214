/*
 * Holds map source configuration: a device id kept in shared preferences with a one-hour expiry,
 * plus Tessera, Inrix and layer-tile settings read from an XML config. createHandler returns a SAX
 * parser. Its Tessera and tile-URL listeners write into the parser's own fields, and apply()
 * copies those into the store. Its Inrix listeners write straight into the store's inrixConfig.
 * Tessera and Inrix settings are handed out only while their feature flags are on.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import app.mapapi.XmlElementHandler;
import app.res.StringRes;
import app.map.core.ServiceLocator;
import mapsource.InrixConfig;
import mapsource.MapSourceSettings;
import mapsource.Tessera;
import mapsource.TesseraBuilder;
import org.xml.sax.Attributes;
import util.Holder;

class MapSourceSettingsStore extends BaseLayerManager implements
		MapSourceSettings {

	private String layerTilesUrl;
	private Tessera tessera;
	private InrixConfig inrixConfig;

	MapSourceSettingsStore(Context context, ServiceLocator serviceLocator,
			SharedPreferences preferences) {
		super(context, serviceLocator, preferences);
	}

	@Override
	public String getDeviceId() {
		return preferences.getString(deviceIdKey, null);
	}

	@Override
	public Tessera getAvailableTessera() {
		// Tessera is exposed only when it is enabled
		return serviceLocator.getFeatureFlags().isTesseraEnabled() ?
				tessera :
				null;
	}

	@Override
	public InrixConfig getInrixConfig() {
		// Inrix data is exposed only when it is enabled
		return serviceLocator.getFeatureFlags().isInrixEnabled() ?
				inrixConfig :
				null;
	}

	private class MapSourceParser extends XmlConfigParser<String> {

		/**
		 * The store's own tessera and tile URL change only when apply() copies these fields
		 * across.
		 */
		private Tessera tessera;
		private String layerTilesUrl;

		private void parseInrix(Element rootElement) {
			final Element inrixElement = rootElement.getChild("Inrix");
			inrixElement.setElementListener(new ElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Only the first Inrix element creates a config. Later ones update the same
					// object in place, so values absent from a later XML persist.
					if (null == inrixConfig) {
						inrixConfig = new InrixConfig(getInrixConfig());
					}
				}

				@Override
				public void end() {
				}
			});

			inrixElement.getChild("Domain")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							// These child listeners assume inrixConfig is already set, either by
							// the Inrix start listener or by setInrixConfig.
							inrixConfig.setDomain(body);
						}
					});

			// A single NAIPConfig is read and stored at index 0.
			parseNaipConfig(inrixElement.getChild("NAIPConfig"), 0);
		}

		private void parseNaipConfig(Element naipConfigElement, final int index) {
			naipConfigElement.getChild("MobileToken")
					.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							inrixConfig.setMobileToken(index, body);
						}
					});

			naipConfigElement.getChild("VendorID").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							inrixConfig.setVendorId(index, body);
						}
					});
		}

		private void parseLayerTiles(Element rootElement) {
			rootElement.getChild("LayerTilesURL").setTextElementListener(
					new TextElementListener() {
						@Override
						public void start(Attributes attributes) {
							// Reset at element start. The end listener then stores the body with a
							// fixed suffix, so a body "tiles" becomes "tiles/en-us/".
							layerTilesUrl = null;
						}

						@Override
						public void end(String body) {
							layerTilesUrl = body+ "/en-us/";
						}
					});
		}

		private void parseTessera(Element rootElement) {
			final Element teseraElement = rootElement.getChild("Tessera");
			final Holder<TesseraBuilder> builderHolder = new Holder<>();
			teseraElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {

					tessera = null;
					// Each Tessera element starts a fresh builder seeded with
					// getAvailableTessera(), which is null when the feature flag is off.
					builderHolder.value = new TesseraBuilder(
							getAvailableTessera());
				}

				@Override
				public void end() {
					// The built Tessera goes to the parser's field, not the store's. The holder is
					// then cleared; child listeners only fire between start and end, while a
					// builder exists.
					tessera = builderHolder.value.build();
					builderHolder.value = null;
				}
			});

			teseraElement.getChild("Domain").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							builderHolder.value.setDomain(body);
						}
					});

			teseraElement.getChild("Release").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							builderHolder.value.setRelease(body);
						}
					});

			teseraElement.getChild("Culture").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							builderHolder.value.setCulture(body);
						}
					});

			teseraElement.getChild("MemberID").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							builderHolder.value.setMemberId(body);
						}
					});

			teseraElement.getChild("MapID").setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(String body) {
							builderHolder.value.setMapId(body);
						}
					});
		}

		@Override
		public void apply() {
			// Both are copied unconditionally, so a config with no LayerTilesURL or Tessera
			// element sets them to null in the store.
			MapSourceSettingsStore.this.layerTilesUrl = layerTilesUrl;
			MapSourceSettingsStore.this.tessera = this.tessera;
		}

		@Override
		protected void parseElement(Element rootElement) {
			parseInrix(rootElement);
			parseTessera(rootElement);
			parseLayerTiles(rootElement);
		}
	}

	@Override
	public XmlElementHandler createHandler() {
		return new MapSourceParser();
	}

	/**
	 * Supplies a default Tessera, built with no seed, when none has been parsed or set.
	 */
	void ensureTessera() {
		if (null == tessera) {
			tessera = new TesseraBuilder(null).build();
		}
	}

	/**
	 * Stores an empty string instead of removing the key; setDeviceId treats that as unset through
	 * TextUtils.isEmpty.
	 */
	public void clearDeviceId() {
		preferences.edit().putString(deviceIdKey, "").apply();
	}

	String getLayerTilesUrl() {
		return layerTilesUrl;
	}

	Tessera getTessera() {
		return tessera;
	}

	void setInrixConfig(InrixConfig inrixConfig) {
		this.inrixConfig = inrixConfig;
	}

	void setTessera(Tessera tessera) {
		this.tessera = tessera;
	}

	/**
	 * Field initializers run after the super constructor, so this relies on BaseLayerManager
	 * having set context already.
	 */
	final private String deviceIdKey = context.getString(StringRes.prefDeviceId);

	@Override
	public void setDeviceId(String newDeviceId) {
		// Writes only when no id is stored (absent or empty), so an existing id is kept until it
		// is cleared.
		if (TextUtils.isEmpty(getDeviceId())) {
			preferences.edit().putString(deviceIdKey, newDeviceId).apply();
		}
	}

	@Override
	public boolean refreshDeviceIdIfExpired() {
		// The timestamp defaults to 0, so the first call counts as expired, clears the id and
		// records the current time. For example, a stored 1000 and a current 3601001 give 3600001,
		// which exceeds 3600000, so the id has expired.
		long startMillis = preferences.getLong("inrix_deviceid_millis", 0L);
		// The device id expires after one hour
		if (System.currentTimeMillis() - startMillis > 3600000L) {
			clearDeviceId();
			preferences.edit().putLong("inrix_deviceid_millis", System.currentTimeMillis()).apply();
			return true;
		}

		return false;
	}
}
