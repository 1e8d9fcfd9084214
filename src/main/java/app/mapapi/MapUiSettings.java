/*
 * Turns map gestures and the my-location button on or off, each through a boolean flag.
 */
package app.mapapi;

public interface MapUiSettings {

    void setAllGesturesEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setZoomGesturesEnabled(boolean enabled);

}
