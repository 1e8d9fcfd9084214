package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;

import app.map.core.ServiceLocator;

/** Item drawn as a short text (e.g. "H") at its object's position, with a longer description for the callout. */
abstract class AbstractTextGeoOverlayItem extends AbstractGeoOverlayItem {

    AbstractTextGeoOverlayItem(final Parcel source) {
        super(source);
    }

    AbstractTextGeoOverlayItem(final SinglePointGeoObject geoObject) {
        super(geoObject);
    }

    /**
     * A subclass returning false makes the drawer draw nothing.
     */
    public boolean isTextVisible() {
        return true;
    }

    public abstract String getText();

    /**
     * By default the callout shows the same text as the map.
     */
    public String buildDescription(final ServiceLocator serviceLocator, final Context context) {
        return getText();
    }
}
