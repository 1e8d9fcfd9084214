package app.overlay.controller;

import overlay.OverlayType;

/** Told when the location rings mode of a map changes. */
public interface OverlayFeatureListener {
    /**
     * Gets the mode the rings changed to.
     */
    void onFeatureChanged(OverlayType type);
}
