/*
 * Lists the provider kinds and parses their configuration names. When the enum loads, each
 * constant builds at most one shared tile provider and one shared geo provider. The tile provider
 * starts with empty parameters, so real layers get a bound copy through forParameters. The geo
 * provider downloads the overlay's url parameter with the same HTTP fetch that the tile provider
 * uses, and parses it as UTF-8 JSON into a GeoDataCollection. registerLayer groups layer names
 * under their kind in a map that the caller owns.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

import org.json.JSONException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Kinds of data sources named by &lt;DataProvider type="..."&gt; in maplayers_config.xml. Each kind owns the
 * provider of its raster tiles and/or of its geo data.
 */
public enum DataProviderType {
    TILES(true, false),
    GEODATA(false, true),
    TRAFFIC(true, true),
    UNKNOWN(false, false);

    private final ITilesDataProvider layerProvider;
    private final IGeoDataProvider overlayProvider;

    DataProviderType(final boolean tiles, final boolean geoData) {
        // Null parameters become an empty map in UrlTilesDataProvider, so this shared instance
        // answers no frames and no tiles until it is bound.
        this.layerProvider = tiles ? new UrlTilesDataProvider(this, null) : null;
        this.overlayProvider = geoData ? new IGeoDataProvider() {
            @Override
            public DataProviderType getType() {
                return DataProviderType.this;
            }

            @Override
            public Localizer getLocalizer() {
                return NameLocalizer.INSTANCE;
            }

            @Override
            public GeoDataCollection loadGeoData(final StormCellType type, final Map<String, String> parameters)
                    throws IOException {
                final String url = null == parameters ? null : parameters.get("url");
                final byte[] body = null == url ? null : UrlTilesDataProvider.fetch(url);
                // Null parameters, a missing url, and a failed or bodiless response all end here
                // as an IOException.
                if (null == body) {
                    throw new IOException("no geo data at " + url);
                }
                try {
                    return GeoDataCollection.parse(type, new String(body, "UTF-8"));
                } catch (JSONException e) {
                    // JSON errors are rethrown as IOException, so callers handle one exception
                    // type.
                    throw new IOException("bad geo data at " + url, e);
                }
            }
        } : null;
    }

    /** Picks the name of the device language, else the English one. */
    private static final class NameLocalizer implements IGeoDataProvider.Localizer {
        static final NameLocalizer INSTANCE = new NameLocalizer();

        @Override
        public String localize(final Map<String, String> names) {
            if (null == names || names.isEmpty()) {
                return null;
            }
            // For example, with a German default locale the key is "de"; when that key is absent
            // the English name is used, and null is returned when neither exists.
            final String name = names.get(Locale.getDefault().getLanguage());
            return null != name ? name : names.get("en");
        }
    }

    public static DataProviderType fromString(final String value) {
        if (null != value) {
            for (final DataProviderType type : values()) {
                // The match ignores case and surrounding whitespace, so " Traffic " gives TRAFFIC.
                if (type.name().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        // Null or unmatched names fall back to UNKNOWN rather than failing.
        return UNKNOWN;
    }

    public ITilesDataProvider getLayerProvider() {
        return this.layerProvider;
    }

    public IGeoDataProvider getOverlayProvider() {
        return this.overlayProvider;
    }

    /** Adds the layer name to the set of this kind in the map. */
    public void registerLayer(final Map<DataProviderType, Set<String>> layersByType, final String name) {
        Set<String> names = layersByType.get(this);
        if (null == names) {
            names = new HashSet<String>();
            layersByType.put(this, names);
        }
        names.add(name);
    }
}
