package com.belronor.android.framework.map;

/** Gives the settings stores the global layer and overlay definitions of maplayers_config.xml. */
interface MapDataContext extends OverlayProvider {

    /**
     * Narrows OverlayProvider's accessor to return MasterSettings.
     */
    @Override
    MasterSettings getOverlayDataSet();

    MasterSettings getLayerConfig();
}
