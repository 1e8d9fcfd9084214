package updates;

import app.map.style.GeoOverlay;

/** Reloads the data of a shown geo overlay (e.g. after its location properties changed). */
public interface OverlayUpdater {
    /**
     * Receives the overlay object to reload rather than an identifier of it.
     */
    void refreshOverlay(GeoOverlay overlay);
}
