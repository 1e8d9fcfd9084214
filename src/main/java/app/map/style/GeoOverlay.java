/*
 * Models one selectable map overlay: a list of entries with one selected, localized names,
 * provider info, a time source, a storm cell source type and display flags. Entries arrive through
 * addEntry or setDefaultEntry, which both go through insertEntry, and insertEntry keeps the
 * selection, the initialized flag and the cached key in step. clearEntries resets all three.
 * getKey derives the overlay's identity from its entries' keys, or from the provider when there
 * are none, and getName picks a display name through a language fallback chain. Equality and
 * hashing cover entries, selection, initialization, names, provider, time source, source type,
 * enabled flag and sort index, but not the filter, properties or cached key.
 */
package app.map.style;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;

import core.TimestampSource;
import i18n.LocaleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoOverlay {
   /**
    * Maps a language code to a display name. LinkedHashMap keeps insertion order, which getName
    * relies on for its last-resort pick, and it accepts the null language key that getName checks
    * second.
    */
   private final Map<String, String> localizedNames = new LinkedHashMap<>(2);
   private GeoOverlayFilter filter;
   private TimestampSource timeProvider;
   private ProviderInfo provider;
   /**
    * Holds the entry most recently inserted with select set. It is null until then and again after
    * clearEntries.
    */
   private OverlayEntry selectedEntry;
   /**
    * Null until the first insert. After clearEntries the list stays allocated but empty.
    */
   private List<OverlayEntry> entries;
   private boolean initialized;
   private StormCellType source;
   private Map<String, String> properties;
   private boolean enabled;
   private int sortIndex = -1;
   /**
    * Holds the joined entry keys built by getKey. It is set to null whenever the entry list
    * changes, so the next getKey rebuilds it.
    */
   private String cachedName;
   
   /**
    * Creating the list resets initialized to false, so a fresh overlay is initialized only once a
    * selected entry arrives. Duplicates are kept. With select set, the new entry replaces any
    * earlier selection and initialized becomes true.
    */
   private void insertEntry(OverlayEntry entry, boolean select) {
      if(this.entries == null) {
         this.entries = new ArrayList<>();
         this.initialized = false;
      }
      
      this.entries.add(entry);
      this.cachedName = null;
      if(select) {
         this.selectedEntry = entry;
         this.initialized = true;
      }
      
   }
   
   public void addEntry(OverlayEntry entry) {
      // An entry marked default becomes the selection; any other entry is only appended.
      this.insertEntry(entry, entry.isDefault());
   }
   
   public void clearEntries() {
      if(this.entries != null) {
         this.entries.clear();
         this.cachedName = null;
      }
      
      // The selection and the initialized flag are reset even when the list was never created.
      this.selectedEntry = null;
      this.initialized = false;
   }
   
   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      }
      if(o == null) {
         return false;
      }
      // Requires an exact class match, so an instance of a subclass never equals a GeoOverlay.
      if(GeoOverlay.class != o.getClass()) {
         return false;
      }
      
      GeoOverlay other = (GeoOverlay)o;
      if(this.entries == null) {
         if(other.entries != null) {
            return false;
         }
      } else if(!this.entries.equals(other.entries)) {
         return false;
      }
      
      if(this.selectedEntry == null) {
         if(other.selectedEntry != null) {
            return false;
         }
      } else if(!this.selectedEntry.equals(other.selectedEntry)) {
         return false;
      }
      
      if(this.initialized != other.initialized) {
         return false;
      }
      
      if(this.localizedNames == null) {
         if(other.localizedNames != null) {
            return false;
         }
      } else if(!this.localizedNames.equals(other.localizedNames)) {
         return false;
      }
      
      if(this.provider == null) {
         if(other.provider != null) {
            return false;
         }
      } else if(!this.provider.equals(other.provider)) {
         return false;
      }
      
      if(this.timeProvider == null) {
         if(other.timeProvider != null) {
            return false;
         }
      } else if(!this.timeProvider.equals(other.timeProvider)) {
         return false;
      }
      
      if(this.source != other.source) {
         return false;
      }
      
      if(this.enabled != other.enabled) {
         return false;
      }
      
      return this.sortIndex == other.sortIndex;
   }
   
   /**
    * Returns the backing list itself, or null if no entry was ever added.
    */
   public List<OverlayEntry> getEntries() {
      return this.entries;
   }
   
   public IGeoDataProvider getDataProvider() {
      IGeoDataProvider dataProvider;
      if(this.provider != null) {
         dataProvider = this.provider.getDataProvider();
      } else {
         dataProvider = null;
      }
      
      return dataProvider;
   }
   
   public OverlayEntry getSelectedEntry() {
      return this.selectedEntry;
   }
   
   @Override
   public int hashCode() {
      // Folds, with the 31 multiplier, the same fields that equals compares. 1231 and 1237 are the
      // values Boolean.hashCode uses for true and false.
      int result = ((this.entries == null ? 0 : this.entries.hashCode()) + 31) * 31;
      result = ((result + (this.selectedEntry == null ? 0 : this.selectedEntry.hashCode())) * 31 + (this.initialized ? 1231 : 1237)) * 31;
      result = (result + (this.localizedNames == null ? 0 : this.localizedNames.hashCode())) * 31;
      result = (result + (this.provider == null ? 0 : this.provider.hashCode())) * 31;
      result = (result + (this.timeProvider == null ? 0 : this.timeProvider.hashCode())) * 31;
      result = ((result + (this.source == null ? 0 : this.source.hashCode())) * 31 + (this.enabled ? 1231 : 1237)) * 31;
      // an unset sort index (-1) contributes nothing
      return result + (this.sortIndex != -1 ? this.sortIndex : 0);
   }
   
   public void putLocalizedName(String language, String name) {
      this.localizedNames.put(language, name);
   }
   
   /**
    * Appends the shared NONE entry and selects it, even though NONE is not marked default.
    */
   public void setDefaultEntry() {
      this.insertEntry(OverlayEntry.NONE, true);
   }
   
   public void setProperties(Map<String, String> properties) {
      this.properties = properties;
   }
   
   @Override
   public String toString() {
      return this.getName();
   }
   
   public GeoOverlayFilter getFilter() {
      return this.filter;
   }
   
   public String getProviderName() {
      String name;
      if(this.provider != null) {
         name = this.provider.getLocalizedName();
      } else {
         name = null;
      }
      
      return name;
   }
   
   public String getName() {
      // current language, then the language-less entry, then the fallback locale, then any name
      String name = this.localizedNames.get(Locale.getDefault().getLanguage());
      if(TextUtils.isEmpty(name)) {
         name = this.localizedNames.get(null);
      }
      
      if(TextUtils.isEmpty(name)) {
         name = this.localizedNames.get(LocaleConfig.fallbackLocale.getLanguage());
         if(TextUtils.isEmpty(name) && TextUtils.isEmpty(name)) {
            // LinkedHashMap iteration yields the first name that was inserted.
            Iterator<String> iterator = this.localizedNames.values().iterator();
            if(iterator.hasNext()) {
               name = iterator.next();
            } else {
               // Reached only when the map holds no names at all; the name then comes from the
               // provider.
               name = this.provider.getLocalizedName();
            }
         }
      }
      
      return name;
   }
   
   public ProviderInfo getProviderInfo() {
      return this.provider;
   }
   
   public String getKey() {
      String key;
      if(this.hasEntries()) {
         // entry keys joined with "_", built once and cached
         if(this.cachedName == null) {
            StringBuilder builder = new StringBuilder();
            Iterator<OverlayEntry> iterator = this.entries.iterator();
   
            while(iterator.hasNext()) {
               builder.append(iterator.next().getKey());
               if(iterator.hasNext()) {
                  builder.append("_");
               }
            }
            
            // Example: entries keyed "a" then "b" cache "a_b", while a single entry gives its own
            // key with no separator.
            this.cachedName = builder.toString();
         }
         
         key = this.cachedName;
      } else if(this.provider != null) {
         key = this.provider.getKey();
      } else {
         key = null;
      }
      
      return key;
   }
   
   public long getTimestamp() {
      // Delegates to the source set by setTimeProvider, which must be set before this is called.
      return this.timeProvider.getTimestamp();
   }
   
   public StormCellType getSource() {
      return this.source;
   }
   
   /**
    * False both before the first insert and after clearEntries.
    */
   public boolean hasEntries() {
      return this.entries != null && !this.entries.isEmpty();
   }
   
   public boolean isInitialized() {
      return this.initialized;
   }
   
   public boolean isEnabled() {
      return this.enabled;
   }
   
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
   
   public void setFilter(GeoOverlayFilter filter) {
      this.filter = filter;
   }
   
   public void setSortIndex(int sortIndex) {
      this.sortIndex = sortIndex;
   }
   
   /**
    * Overrides the flag that insertEntry and clearEntries otherwise maintain.
    */
   public void setInitialized(boolean initialized) {
      this.initialized = initialized;
   }
   
   public void setProvider(ProviderInfo provider) {
      this.provider = provider;
   }
   
   public void setTimeProvider(TimestampSource timeProvider) {
      this.timeProvider = timeProvider;
   }
   
   public void setSource(StormCellType source) {
      this.source = source;
   }
   
   /**
    * Created lazily as an empty HashMap, so this never returns null, including after
    * setProperties(null).
    */
   public Map<String, String> getProperties() {
      if(this.properties == null) {
         this.properties = new HashMap<>();
      }
      
      return this.properties;
   }
}
