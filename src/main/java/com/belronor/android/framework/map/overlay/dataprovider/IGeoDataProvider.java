package com.belronor.android.framework.map.overlay.dataprovider;

import java.util.Map;

/** Geo data source (storm cells, fronts, traffic incidents...) of a geo overlay. */
public interface IGeoDataProvider {

    DataProviderType getType();

    Localizer getLocalizer();

    interface Localizer {
        /** @return the name for the device language from names keyed by language code */
        String localize(Map<String, String> names);
    }
}
