/*
 * Region matcher for pressure center labels. It styles its paint through
 * PressureCenterOverlayItemImpl.applyPaintStyle, the same call the drawer uses, so matching works
 * with the same paint settings as drawing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

class PressureCenterOverlayItemImplRegionMatcherImpl extends AbstractTextGeoOverlayItemRegionMatcher {

    static final GeoOverlayItemRegionMatcher INSTANCE = new PressureCenterOverlayItemImplRegionMatcherImpl();

    @Override
    protected void matchStyle(GeoOverlayItem geoOverlayItem, Paint imagePaint, double zoomFactor,
                              final Context context) {
        // Keep this call in step with the drawer's applyStyle. A different paint here would make
        // the matched area differ from the drawn text.
        PressureCenterOverlayItemImpl.applyPaintStyle(geoOverlayItem, imagePaint, zoomFactor, context);
    }

    /**
     * Returns INSTANCE without reading the parcel, because the matcher keeps no fields of its own.
     */
    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(final Parcel source) {
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(final int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }

    };
}
