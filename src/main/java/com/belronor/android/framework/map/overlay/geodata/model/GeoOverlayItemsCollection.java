package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

import app.map.overlay.OverlayImage;

/** The map items of a geo data collection. */
public class GeoOverlayItemsCollection {

    private final List<GeoOverlayItem> items;

    GeoOverlayItemsCollection(final List<GeoOverlayItem> items) {
        this.items = items;
    }

    public boolean isZoomDependent() {
        return false;
    }

    public List<GeoOverlayItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** @return the items a tap at {@code position} covering {@code region} hits, in draw order */
    public List<GeoOverlayItem> findItemsAt(final LatLng position, final LatLngBounds region, final OverlayImage image,
            final int zoom, final Context context) {
        final List<GeoOverlayItem> hits = new ArrayList<GeoOverlayItem>();
        for (final GeoOverlayItem item : items) {
            if (item.isHit(position, region, image, zoom, context)) {
                hits.add(item);
            }
        }
        return hits;
    }
}
