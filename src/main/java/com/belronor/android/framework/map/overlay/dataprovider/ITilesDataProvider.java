package com.belronor.android.framework.map.overlay.dataprovider;

/** Raster tile source of a weather layer. */
public interface ITilesDataProvider {

    DataProviderType getType();
}
