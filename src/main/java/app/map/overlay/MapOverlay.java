/*
 * Lifecycle and display contract for a map overlay: a host attaches it, forwards lifecycle and
 * state callbacks, and sets its visibility and z-index.
 */
package app.map.overlay;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public interface MapOverlay {
    /**
     * ImageOverlay starts its render thread here; TileMapOverlay adds its tile overlay to the
     * host's map.
     */
    void attach(MapOverlayHost host);

    void clear();

    LatLng getCenter();

    void onDestroy();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);

    void restoreState(Bundle savedInstanceState);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);

    void invalidate();

    void refresh();

    void setClickable(boolean clickable);

    void setFading(boolean fading);
    void setEnabled(boolean enabled);
    void detach();
    void releaseResources();
    void onUpdate();
}
