package app.map.overlay.listener;

/** Where the geo data listeners of a map register. */
public interface ListenerRegistry {

    /**
     * A listener gets geo data changes until removeListener is called with it.
     */
    void addListener(GeoDataListener listener);

    void removeListener(GeoDataListener listener);
}
