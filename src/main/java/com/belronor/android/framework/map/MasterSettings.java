/*
 * Holds the layer data sources and the overlay providers shared by all maps. createHandler gives a
 * MapDefinitionsParser this instance, and each setter replaces a whole map.
 */
package com.belronor.android.framework.map;

import java.util.Collections;
import java.util.Map;

import app.map.style.ProviderInfo;
import app.mapapi.XmlElementHandler;
import app.weather.overlay.LayerDataSource;

/** Raster layer data sources and geo overlay providers read from maplayers_config.xml, shared by all maps. */
class MasterSettings implements OverlayDataSet {

    /**
     * Both maps start as empty immutable maps, so reads made before any setter runs return an
     * empty map rather than null.
     */
    private Map<String, LayerDataSource> layerDefinitions = Collections.emptyMap();
    private Map<String, ProviderInfo> overlayDefinitions = Collections.emptyMap();

    XmlElementHandler createHandler() {
        return new MapDefinitionsParser(this);
    }

    void setLayerDefinitions(final Map<String, LayerDataSource> layerDefinitions) {
        this.layerDefinitions = layerDefinitions;
    }

    void setOverlayDefinitions(final Map<String, ProviderInfo> overlayDefinitions) {
        this.overlayDefinitions = overlayDefinitions;
    }

    Map<String, LayerDataSource> getDataSources() {
        return this.layerDefinitions;
    }

    @Override
    public Map<String, ProviderInfo> getProviders() {
        return this.overlayDefinitions;
    }
}
