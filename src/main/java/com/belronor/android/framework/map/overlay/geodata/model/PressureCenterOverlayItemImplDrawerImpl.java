/*
 * Draws pressure center labels and delegates all paint styling to
 * PressureCenterOverlayItemImpl.applyPaintStyle, the same call the region matcher makes. One
 * stateless INSTANCE serves every item.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

class PressureCenterOverlayItemImplDrawerImpl extends AbstractTextGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer INSTANCE = new PressureCenterOverlayItemImplDrawerImpl();

    @Override
    protected void applyStyle(GeoOverlayItem geoOverlayItem, Paint imagePaint, double zoomFactor,
                              final Context context) {
        // Changes to the pressure paint belong in applyPaintStyle rather than here. Otherwise
        // drawing and matching would style the paint differently.
        PressureCenterOverlayItemImpl.applyPaintStyle(geoOverlayItem, imagePaint, zoomFactor, context);
    }

    /**
     * Reads nothing from the parcel; unparcelling yields the shared INSTANCE.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>() {

        @Override
        public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(final int size) {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
