/*
 * Represents one selectable option of an overlay: localized names, provider info that supplies its
 * key and data provider, and a default flag that GeoOverlay.addEntry uses to choose the selection.
 * The shared NONE instance is a placeholder entry keyed "None"; GeoOverlay.setDefaultEntry inserts
 * and selects it. Names resolve through the same language fallback chain as in GeoOverlay, but
 * without the provider fallback.
 */
package app.map.style;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;

import i18n.LocaleConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class OverlayEntry {
   /**
    * A shared mutable singleton. The no-argument constructor builds it, and the static block below
    * fills it in after this field is assigned.
    */
   public static final OverlayEntry NONE = new OverlayEntry();
   private final Map<String, String> names = new LinkedHashMap<>(2);
   private ProviderInfo providerInfo;
   private boolean isDefault;
   
   static {
      NONE.setProviderInfo(new ProviderInfo());
      NONE.getProviderInfo().setKey("None");
      // Stored under the null language key, which getName checks right after the current language.
      NONE.putName((String)null, "None");
   }
   
   public OverlayEntry() {
   }
   
   public OverlayEntry(ProviderInfo providerInfo) {
      this.providerInfo = providerInfo;
   }
   
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      }
      if(o == null) {
         return false;
      }
      // Requires an exact class match, so subclass instances are never equal to an OverlayEntry.
      if(OverlayEntry.class != o.getClass()) {
         return false;
      }
      
      OverlayEntry other = (OverlayEntry)o;
      if(this.names == null) {
         if(other.names != null) {
            return false;
         }
      } else if(!this.names.equals(other.names)) {
         return false;
      }
      
      if(this.isDefault != other.isDefault) {
         return false;
      }
      
      if(this.providerInfo == null) {
         if(other.providerInfo != null) {
            return false;
         }
      } else if(!this.providerInfo.equals(other.providerInfo)) {
         return false;
      }
      
      return true;
   }
   
   public IGeoDataProvider getDataProvider() {
      IGeoDataProvider dataProvider;
      if(this.providerInfo != null) {
         dataProvider = this.providerInfo.getDataProvider();
      } else {
         dataProvider = null;
      }
      
      return dataProvider;
   }

   public String getProviderName() {
      String name;
      if(this.providerInfo != null) {
         name = this.providerInfo.getLocalizedName();
      } else {
         name = null;
      }
      
      return name;
   }
   
   public String getName() {
      // current language, then the language-less entry, then the fallback locale, then any name
      String name = this.names.get(Locale.getDefault().getLanguage());
      if(TextUtils.isEmpty(name)) {
         name = this.names.get(null);
      }
      
      if(TextUtils.isEmpty(name)) {
         name = this.names.get(LocaleConfig.fallbackLocale.getLanguage());
         if(TextUtils.isEmpty(name)) {
            Iterator<String> iterator = this.names.values().iterator();
            if(iterator.hasNext()) {
               // Takes the first name in insertion order. If there are no names at all, the result
               // stays null.
               name = iterator.next();
            }
         }
      }
      
      return name;
   }
   
   public ProviderInfo getProviderInfo() {
      return this.providerInfo;
   }
   
   /**
    * Null without provider info. GeoOverlay.getKey joins these keys, so a null key shows up as
    * "null" in the joined string.
    */
   public String getKey() {
      String key;
      if(this.providerInfo != null) {
         key = this.providerInfo.getKey();
      } else {
         key = null;
      }
      
      return key;
   }
   
   @Override
   public int hashCode() {
      int namesHash;
      if(this.names == null) {
         namesHash = 0;
      } else {
         namesHash = this.names.hashCode();
      }
      
      int defaultHash;
      if(this.isDefault) {
         defaultHash = 1231;
      } else {
         defaultHash = 1237;
      }
      
      int providerHash = 0;
      if(this.providerInfo != null) {
         providerHash = this.providerInfo.hashCode();
      }
      
      // Example: no names (an empty map hashes to 0), not default and no provider give ((0 + 31) *
      // 31 + 1237) * 31 + 0 = 68138.
      return ((namesHash + 31) * 31 + defaultHash) * 31 + providerHash;
   }
   
   public boolean isDefault() {
      return this.isDefault;
   }
   
   public void putName(String language, String name) {
      this.names.put(language, name);
   }
   
   /**
    * Read by GeoOverlay.addEntry only at insert time, so changing it later does not change the
    * selection.
    */
   public void setDefault(boolean isDefault) {
      this.isDefault = isDefault;
   }
   
   public void setProviderInfo(ProviderInfo providerInfo) {
      this.providerInfo = providerInfo;
   }
   
   @Override
   public String toString() {
      return this.getName();
   }
}
