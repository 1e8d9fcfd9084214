/*
 * Shows tiles from a TileSource as a GoogleMap tile overlay, forwarding lifecycle events and
 * viewport changes to the source. attach creates the tile overlay only when a source exists, so
 * the other methods check for a null source or overlay. A clear requested while attached is
 * deferred until the next activation; one requested while detached runs at once.
 */
package app.map.overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import app.util.Logger;

class TileMapOverlay extends BaseOverlay {

    private TileOverlay tileOverlay;

    private boolean pendingClear;

    private final TileSource tileProvider;

    TileMapOverlay(Context context, TileSource tileProvider) {
        super(context);
        this.tileProvider = tileProvider;
    }

    /**
     * Activates the source, then runs any clear that was deferred while attached.
     */
    private void suspendTiles() {
        if (tileProvider != null) {
            tileProvider.onActivate();
            if (pendingClear) {
                pendingClear = false;
                clearTiles();
            }
        }
    }

    private void releaseTiles() {
        if (tileProvider != null) {
            tileProvider.onDeactivate();
        }
    }

    /**
     * Skips the request until the map has a positive width and a valid camera.
     */
    private void requestTiles() {
        if (tileProvider != null
                && width > 0
                && cameraPosition != null
                && cameraPosition.isValid()) {
            tileProvider.onViewportChanged(cameraPosition, width);
        }
    }

    @Override
    protected void onActivate() {
        super.onActivate();

        suspendTiles();
    }

    @Override
    protected void onAttach() {
        super.onAttach();

        if (tileProvider != null) {
            tileProvider.onAttach();
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();

        if (tileProvider != null) {
            tileProvider.onDetach();
        }
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();

        releaseTiles();
    }

    /**
     * While attached the clear is only flagged, and suspendTiles performs it on the next
     * activation.
     */
    @Override
    public void clear() {
        super.clear();

        if(attached) {
            pendingClear = true;
        }
        else {
            clearTiles();
        }
    }

    /**
     * Clears the source's data and the map's cached tiles, so the map requests tiles from the
     * source again.
     */
    private void clearTiles() {
        if (tileProvider != null) {
            tileProvider.clear();
        }

        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
        }
    }

    /**
     * Takes the map from the host and registers the source as its tile provider with the stored
     * z-index and visibility.
     */
    @Override
    public void attach(MapOverlayHost host) {
        GoogleMap map;
        super.attach(host);
        if (tileProvider != null) {
            tileProvider.onCreate();
            map = this.host.getMap();
            tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(tileProvider)
                    .zIndex(getZIndex())
                    .visible(isVisible()));
        } else {
            Logger.warn(TAG, "onCreate :: mTileProvider null");
        }
    }

    /**
     * The source is destroyed before the tile overlay is removed from the map.
     */
    @Override
    public void onDestroy() {
        if (tileProvider != null) {
            tileProvider.onDestroy();

            if (tileOverlay != null) {
                tileOverlay.remove();
                tileOverlay = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Before attach there is no tile overlay, so only the stored flag changes and a warning is
     * logged; attach later reads it through isVisible.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (tileOverlay != null) {
            tileOverlay.setVisible(visible);
        } else {
            Logger.warn(TAG, "setVisible :: visible = " + visible
                    + "; mTileOverlay = null");
        }
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        if (tileOverlay != null) {
            tileOverlay.setZIndex(zIndex);
        } else {
            Logger.warn(TAG, "setZIndex :: zIndex = " + zIndex
                    + "; mTileOverlay null");
        }
    }

    @Override
    public void onViewportChanged(MapCameraPosition cameraPosition) {
        super.onViewportChanged(cameraPosition);

        requestTiles();
    }
}
