/*
 * Decides whether an item at a position within a region passes a host's filter.
 */
package app.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface RegionFilter {
    boolean contains(LatLng itemPosition, LatLngBounds itemsRegion);
}
