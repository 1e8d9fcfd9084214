/*
 * Adapts Google Maps UiSettings to the app's MapUiSettings interface by forwarding each call to
 * the wrapped object.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.UiSettings;

import app.mapapi.MapUiSettings;

class GoogleUiSettingsWrapper implements MapUiSettings {

    private final UiSettings uiSettings;

    /**
     * Rotate and tilt gestures, the zoom buttons and the compass are switched off here, and no
     * method in this class turns them back on.
     */
    GoogleUiSettingsWrapper(final UiSettings settings) {
        this.uiSettings = settings;
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
    }

    @Override
    public void setAllGesturesEnabled(final boolean enable) {
        this.uiSettings.setScrollGesturesEnabled(enable);
        this.uiSettings.setZoomGesturesEnabled(enable);
    }

    @Override
    public void setMyLocationButtonEnabled(final boolean enable) {
        this.uiSettings.setMyLocationButtonEnabled(enable);
    }

    @Override
    public void setScrollGesturesEnabled(final boolean enable) {
        this.uiSettings.setScrollGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(final boolean enable) {
        this.uiSettings.setZoomGesturesEnabled(enable);
    }
}
