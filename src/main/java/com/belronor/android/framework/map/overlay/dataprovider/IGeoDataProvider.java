package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

import java.io.IOException;
import java.util.Map;

/** Geo data source (storm cells, fronts, traffic incidents...) of a geo overlay. */
public interface IGeoDataProvider {

    /**
     * The kind this provider belongs to; each geo-data kind in DataProviderType shares one
     * instance.
     */
    DataProviderType getType();

    /**
     * Chooses display names from maps keyed by language code.
     */
    Localizer getLocalizer();

    /** @return the geo data of an overlay of the type, from the overlay's &lt;Parameters&gt; (its {@code url}) */
    GeoDataCollection loadGeoData(StormCellType type, Map<String, String> parameters) throws IOException;

    /**
     * Returns null when no suitable name is found.
     */
    interface Localizer {
        /** @return the name for the device language from names keyed by language code */
        String localize(Map<String, String> names);
    }
}
