/*
 * An insertion-ordered set of overlay groups that supports lookups across all of them; each search
 * walks the groups in the order they were added.
 */
package app.map.style;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OverlayGroupSet extends LinkedHashSet<OverlayGroup> {
   public boolean containsOverlay(String key) {
      Iterator<OverlayGroup> iterator = this.iterator();
      
      OverlayGroup group;
      // Stops at the first group whose map has the key, and returns false once the groups run out,
      // which includes an empty set.
      do {
         if(!iterator.hasNext()) {
            return false;
         }
         
         group = iterator.next();
      } while(!group.getOverlays().containsKey(key));
      
      return true;
   }
   
   public Set<String> getAllKeys() {
      Set<String> keys = new HashSet<>();
      
      OverlayMap overlays;
      // Keys are pooled in a HashSet, so duplicates across groups collapse and order is lost.
      for(Iterator<OverlayGroup> iterator = this.iterator(); iterator.hasNext(); keys.addAll(overlays.keySet())) {
         overlays = iterator.next().getOverlays();
      }
      
      return keys;
   }
   
   public List<GeoOverlay> getAllOverlays() {
      // The capacity is the group count and serves only as a starting size; the list grows as
      // overlays are added in group order.
      List<GeoOverlay> result = new ArrayList<>(this.size());
      Iterator<OverlayGroup> iterator = this.iterator();
      
      while(iterator.hasNext()) {
         result.addAll(iterator.next().getOverlays().values());
      }
      
      return result;
   }
   
   public GeoOverlay getOverlay(String key) {
      Iterator<OverlayGroup> iterator = this.iterator();
      
      GeoOverlay overlay;
      OverlayGroup group;
      // When several groups hold the key, the overlay from the earliest-added group wins.
      do {
         if(!iterator.hasNext()) {
            return null;
         }
         
         group = iterator.next();
         overlay = group.getOverlays().get(key);
      } while(overlay == null);
      
      return overlay;
   }
}
