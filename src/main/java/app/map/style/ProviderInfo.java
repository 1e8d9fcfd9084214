/*
 * Describes a geo data provider: its key, a map of localized names and the data provider object.
 * The localized name comes from applying the data provider's localizer to the names map. Equality
 * and hashing use only the names and the key, so two infos with different data providers can be
 * equal.
 */
package app.map.style;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;

import java.util.Map;

public class ProviderInfo {
   private IGeoDataProvider provider;
   private Map<String, String> names;
   private String key;
   
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      }
      if(o == null) {
         return false;
      }
      if(ProviderInfo.class != o.getClass()) {
         return false;
      }
      
      ProviderInfo other = (ProviderInfo)o;
      if(this.names == null) {
         if(other.names != null) {
            return false;
         }
      } else if(!this.names.equals(other.names)) {
         return false;
      }
      
      if(this.key == null) {
         if(other.key != null) {
            return false;
         }
      } else if(!this.key.equals(other.key)) {
         return false;
      }
      
      return true;
   }
   
   public IGeoDataProvider getDataProvider() {
      return this.provider;
   }
   
   /**
    * Returns the stored map itself, or null if none was set.
    */
   public Map<String, String> getNames() {
      return this.names;
   }
   
   public String getLocalizedName() {
      String name;
      // Without a data provider there is no localizer, so the name is null even when names are
      // set.
      if(this.provider != null) {
         name = this.provider.getLocalizer().localize(this.names);
      } else {
         name = null;
      }
      
      return name;
   }
   
   public String getKey() {
      return this.key;
   }
   
   @Override
   public int hashCode() {
      int namesHash;
      if(this.names == null) {
         namesHash = 0;
      } else {
         namesHash = this.names.hashCode();
      }
      
      int keyHash = 0;
      if(this.key != null) {
         keyHash = this.key.hashCode();
      }
      
      // Example: null names and a null key give 31 * (0 + 31) + 0 = 961.
      return 31 * (namesHash + 31) + keyHash;
   }
   
   public void setDataProvider(IGeoDataProvider provider) {
      this.provider = provider;
   }
   
   /**
    * Keeps the caller's map reference, so later changes to that map change equality, the hash and
    * the localized name.
    */
   public void setNames(Map<String, String> names) {
      this.names = names;
   }
   
   public void setKey(String key) {
      this.key = key;
   }
}
