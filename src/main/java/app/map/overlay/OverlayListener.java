package app.map.overlay;

/**
 * Receives the map camera position after every viewport change.
 */
public interface OverlayListener
{

    /**
     * Notifies the listener that the map camera position changed.
     *
     * @param position the updated camera position.
     */
    void onViewportChanged(MapCameraPosition position);

}
