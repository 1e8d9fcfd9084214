package app.location;

import com.google.android.gms.maps.model.LatLng;

/** The location marker of a map. */
public interface LocationControl {

    /**
     * Shows or hides the location marker of the map.
     */
    void setLocationEnabled(boolean enabled);

    /** @return where the marker is, null without one */
    LatLng getLocationPosition();
}
