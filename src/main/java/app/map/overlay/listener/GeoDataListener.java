package app.map.overlay.listener;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

/** Told when the geo data of an overlay arrives, goes away or is emptied. */
public interface GeoDataListener {

    /**
     * overlayId tells apart overlays of the same storm cell type.
     */
    void onGeoOverlayUpdated(StormCellType type, String overlayId, GeoDataCollection collection);

    void onGeoOverlayRemoved(StormCellType type, String overlayId);

    void onGeoOverlayCleared(StormCellType type, String overlayId);
}
