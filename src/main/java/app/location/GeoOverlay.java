package app.location;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;

/** Source of the location a map shows (the user's or a searched one). */
public interface GeoOverlay {

    /**
     * Registers a map's location marker with this source; undo with removeListener.
     */
    void addListener(LocationControl listener);

    void removeListener(LocationControl listener);

    /** Asks for the location; it is read back with {@link #getLocation()}. */
    void requestLocation();

    WSIMapLocation getLocation();
}
