/*
 * Callback that receives an overlay, an entry and an enabled flag.
 */
package app.map.style;

public interface OverlayListener {
   void onOverlayChanged(GeoOverlay overlay, OverlayEntry entry, boolean enabled);
}
