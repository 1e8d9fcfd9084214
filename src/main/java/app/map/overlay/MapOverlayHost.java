/*
 * Services a map owner offers attached overlays: the GoogleMap, listener registration, item
 * updates, region filters and size notifications.
 */
package app.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;

public interface MapOverlayHost {
    void addListener(OverlayListener listener);
    void removeListener(OverlayListener listener);

    void setAnimated(boolean animated);

    void updateItems(List<GeoOverlayItem> geoItems, LatLng position);

    void setRegionFilter(RegionFilter filter);
    void removeRegionFilter(RegionFilter filter);

    /**
     * ImageOverlay checks the result for null before adding a ground overlay.
     */
    GoogleMap getMap();

    void enable();
    void disable();

    void setInteractive(boolean isInteractive);

    void addSizeListener(SizeListener listener);

    void removeSizeListener(SizeListener listener);
    boolean isAttached();
}
