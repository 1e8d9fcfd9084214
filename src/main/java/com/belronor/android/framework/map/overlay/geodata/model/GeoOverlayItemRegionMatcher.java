package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import app.map.overlay.OverlayImage;

/**
 * Tests regions for one kind of item; front types share one INSTANCE each, like their drawers.
 */
public interface GeoOverlayItemRegionMatcher extends Parcelable {

    /** @return whether what the item draws intersects the region */
    boolean matches(GeoOverlayItem item, LatLngBounds region, OverlayImage image, int zoom, Context context);
}
