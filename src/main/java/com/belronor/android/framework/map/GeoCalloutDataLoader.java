package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import app.map.core.ServiceLocator;
import exceptions.DataLoadException;
import exceptions.DataServiceException;

import java.util.List;

/**
 * Interface that defines the callback that is used to load data for the GEO callout
 */
public interface GeoCalloutDataLoader {
    /**
     * Called from the callout's background load. The returned object is passed to the overlay
     * factory as the callout's loaded data.
     */
    Object loadData(ServiceLocator apiProvider,
                    List<GeoOverlayItem> overlayItems) throws DataLoadException, DataServiceException;
}
