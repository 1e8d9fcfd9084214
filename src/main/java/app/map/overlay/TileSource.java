package app.map.overlay;

import com.google.android.gms.maps.model.TileProvider;

/**
 * The tile provider of a {@link TileMapOverlay}, run with the overlay's lifecycle. The loader's operations
 * (start2, release, ...) are what TileMapOverlay calls onCreate, onDestroy, ...
 */
public interface TileSource extends TileProvider {

    void start2();

    void release();

    void resume();

    void pause();

    void restart();

    void signalShutdown();

    void submitRequest(MapCameraPosition request, int mapWidthPx);

    void cancelTasks();

    /**
     * The default methods map the overlay lifecycle onto the loader's operations: onCreate→start2,
     * onDestroy→release, onActivate→resume, onDeactivate→pause, onAttach→restart,
     * onDetach→signalShutdown, onViewportChanged→submitRequest, clear→cancelTasks.
     */
    default void onCreate() {
        start2();
    }

    default void onDestroy() {
        release();
    }

    default void onActivate() {
        resume();
    }

    default void onDeactivate() {
        pause();
    }

    default void onAttach() {
        restart();
    }

    default void onDetach() {
        signalShutdown();
    }

    default void onViewportChanged(final MapCameraPosition position, final int mapWidthPx) {
        submitRequest(position, mapWidthPx);
    }

    default void clear() {
        cancelTasks();
    }
}
