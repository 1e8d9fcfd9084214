/*
 * Insertion-ordered map from overlay key to overlay, filled by addOverlay.
 */
package app.map.style;

import java.util.LinkedHashMap;

public class OverlayMap extends LinkedHashMap<String, GeoOverlay> {
   private static final long serialVersionUID = 6918418029603853547L;

   public void addOverlay(GeoOverlay overlay) {
      super.put(overlay.getKey(), overlay);
   }
}
