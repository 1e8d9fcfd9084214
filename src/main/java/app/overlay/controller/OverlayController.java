package app.overlay.controller;

import core.MapSetting;
import overlay.OverlayType;

/**
 * The location rings switch of a map (implemented by LocationRingsSettings). LocationOverlay and
 * OverlayType.cycle call it by the short names below.
 */
public interface OverlayController extends MapSetting {
    boolean isRingsAvailable();

    boolean isRingsEnabled();

    void setRingsEnabled(boolean useRings);

    OverlayType getCurrentMode();

    void addListener(OverlayFeatureListener listener);

    void removeListener(OverlayFeatureListener listener);

    /**
     * The generic MapSetting names map onto the rings switch.
     */
    default boolean isAvailable() {
        return isRingsAvailable();
    }

    default boolean isEnabled() {
        return isRingsEnabled();
    }

    default boolean isLboEnabled() {
        return isRingsEnabled();
    }

    /**
     * Inverted: hidden true turns the rings off, false turns them on.
     */
    default void setLboHidden(boolean hidden) {
        setRingsEnabled(!hidden);
    }
}
