/*
 * Value key that pairs a kind with a variant, used to look up polygon styles in a hash-based
 * table.
 */
package app.map.style;

public class OverlayStyleKey {
   /**
    * There are no setters, so a key's hash stays fixed once the key is built.
    */
   private String variant;
   private String kind;
   
   public OverlayStyleKey(String kind, String variant) {
      this.kind = kind;
      this.variant = variant;
   }
   
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      }
      if(o == null) {
         return false;
      }
      if(OverlayStyleKey.class != o.getClass()) {
         return false;
      }
      
      OverlayStyleKey other = (OverlayStyleKey)o;
      if(this.variant == null) {
         if(other.variant != null) {
            return false;
         }
      } else if(!this.variant.equals(other.variant)) {
         return false;
      }
      
      if(this.kind == null) {
         if(other.kind != null) {
            return false;
         }
      } else if(!this.kind.equals(other.kind)) {
         return false;
      }
      
      return true;
   }
   
   @Override
   public int hashCode() {
      int variantHash;
      if(this.variant == null) {
         variantHash = 0;
      } else {
         variantHash = this.variant.hashCode();
      }
      
      int kindHash = 0;
      if(this.kind != null) {
         kindHash = this.kind.hashCode();
      }
      
      // Example: both fields null gives 31 * (0 + 31) + 0 = 961. Equal kind and variant strings
      // always hash alike, as equals requires.
      return 31 * (variantHash + 31) + kindHash;
   }
}
