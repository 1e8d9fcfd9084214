/*
 * Groups overlays from one OverlaySource under a set of localized names, holding them in an
 * OverlayMap keyed by each overlay's key. Equality and hashing take the source, the overlay map
 * and the names together, so adding an overlay or a name changes both.
 */
package app.map.style;

import sources.OverlaySource;

import java.util.LinkedHashMap;
import java.util.Map;

public class OverlayGroup {
   private final OverlayMap overlays = new OverlayMap();
   private final Map<String, String> names = new LinkedHashMap<>(2);
   private final OverlaySource source;
   
   public OverlayGroup(OverlaySource source) {
      this.source = source;
   }
   
   public void addOverlay(GeoOverlay overlay) {
      // The map key is read from the overlay now; if that overlay's key changes later, it stays
      // under the old key. An overlay whose key equals an existing one replaces the earlier
      // overlay.
      this.overlays.addOverlay(overlay);
   }
   
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      }
      if(o == null) {
         return false;
      }
      if(OverlayGroup.class != o.getClass()) {
         return false;
      }
      
      OverlayGroup other = (OverlayGroup)o;
      if(this.source == null) {
         if(other.source != null) {
            return false;
         }
      } else if(!this.source.equals(other.source)) {
         return false;
      }
      
      if(this.overlays == null) {
         if(other.overlays != null) {
            return false;
         }
      } else if(!this.overlays.equals(other.overlays)) {
         return false;
      }
      
      if(this.names == null) {
         if(other.names != null) {
            return false;
         }
      } else if(!this.names.equals(other.names)) {
         return false;
      }
      
      return true;
   }
   
   public OverlayMap getOverlays() {
      return this.overlays;
   }
   
   @Override
   public int hashCode() {
      int sourceHash;
      if(this.source == null) {
         sourceHash = 0;
      } else {
         sourceHash = this.source.hashCode();
      }
      
      int overlaysHash = 0;
      if(this.overlays != null) {
         overlaysHash = this.overlays.hashCode();
      }
      
      int namesHash = 0;
      if(this.names != null) {
         namesHash = this.names.hashCode();
      }
      
      // Example: a null source with empty overlays and names gives ((0 + 31) * 31 + 0) * 31 + 0 =
      // 29791.
      return ((sourceHash + 31) * 31 + overlaysHash) * 31 + namesHash;
   }
   
   public void putName(String language, String name) {
      this.names.put(language, name);
   }
}
