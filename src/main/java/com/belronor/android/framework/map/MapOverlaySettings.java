/*
 * Loads overlay definitions, overlay groups, traffic settings and name overrides from XML through
 * SAX element listeners, then keeps each overlay's on/off state and chosen category in
 * SharedPreferences. The inner parser only wires callbacks in registerElements. Those callbacks
 * fill the definitions map and pending group definitions, and onParsingFinished turns them into
 * OverlayGroupSets keyed by index, sets traffic properties and may call selectGroup. selectGroup,
 * together with the sets given to setGroupOverlays and setCategoryOverlays, decides which overlays
 * go into the overlays map, which are reported unavailable, and which provider layers are recorded
 * for each data provider type. updateOverlay writes preferences and then notifies
 * OverlayListeners; hasOverlay and getEntryFor read the same keys back.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.SparseArray;

import app.map.style.GeoOverlay;
import app.map.style.OverlayEntry;
import app.map.style.OverlayGroup;
import app.map.style.OverlayGroupSet;
import app.map.style.OverlayListener;
import app.map.style.OverlayManager;
import app.map.style.OverlayMap;
import app.map.style.OverlayStyleKey;
import app.map.style.OverlayStyleResolver;
import app.map.style.ProviderInfo;
import app.mapapi.XmlElementHandler;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

import common.IntervalUnit;
import common.PollingInterval;
import app.map.core.ServiceLocator;
import feature.FeatureSetting;
import mapsource.MapSourceSettings;
import utils.AppLocales;
import app.util.DateUtils;
import util.Holder;
import util.ResourceUtils;
import util.ValueParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

class MapOverlaySettings extends BaseLayerManager
        implements OverlayManager
{
    /**
     * Month and day without a year, so a body such as 3/15 parses. The one instance is shared by
     * every ExcludeOptions date listener.
     */
    private static final DateFormat DATE_FORMAT =
            new SimpleDateFormat("M/d", AppLocales.DEFAULT) ; //$NON-NLS-1$
    
    /**
     * Group data collected during parsing, before the overlays it names can be looked up. It holds
     * localized titles keyed by locale and the LayerIDs of member overlays, both in document
     * order, with a repeated id kept only once.
     */
    private static class OverlayGroupDefinition
    {
        private final Map<String,String> names = 
                new LinkedHashMap<String,String>() ;
        
        private final Set<String> overlayIds = new LinkedHashSet<String>() ;
    }
    
    /**
     * SAX handler for the overlay configuration. The current* fields and the Holder objects carry
     * state from an element's start callback through its children's callbacks to its end callback,
     * because anonymous listeners can only capture final locals.
     */
    protected class OverlayConfigParser 
            extends XmlConfigParser<OverlayGroupSet>
    {
        /**
         * The group whose OverlayGroup element is open; Title and LayerID callbacks write into it,
         * and its end callback adds it to currentGroupSet.
         */
        private OverlayGroupDefinition currentGroup ;
        /**
         * Replaced each time a groups element starts, and stored in groupSetsByIndex when that
         * element ends.
         */
        private Set<OverlayGroupDefinition> currentGroupSet ;
        
        /**
         * Pending group sets keyed by group-set index; only index 1, from OverlayGroupsWeather, is
         * registered here. processGroups resolves these sets and then empties the array.
         */
        private final SparseArray<Set<OverlayGroupDefinition>> groupSetsByIndex =
                new SparseArray<Set<OverlayGroupDefinition>>() ;
        
        /**
         * Traffic properties stored under key 0; created fresh in registerElements and read back
         * in onParsingFinished.
         */
        private SparseArray<Map<String,String>> trafficSettings ;
        
        /**
         * Stays null until an OverlayNameOverrides element starts, and applyNameOverrides treats
         * null as having no overrides. Maps a LayerID to locale names.
         */
        private Map<String,Map<String,String>> nameOverrides ;
        
        /**
         * -1 means no group set is selected after parsing. A TrafficSettings element sets it to 1,
         * the same index given to the OverlayGroupsWeather groups.
         */
        private int weatherGroupIndex = -1 ;
        
        /**
         * Looked up once when the parser is created and passed to every OverlayGroup built in
         * processGroups.
         */
        protected final FeatureSetting overlayServices =
                MapOverlaySettings.this.services.get(
                        FeatureSetting.class) ;
        
        /**
         * Turns pending definitions into real groups. Indexes are handled in ascending order
         * because SparseArray keeps its keys sorted. Each definition becomes an OverlayGroup with
         * its titles and with the overlays its ids name, taken from the given map.
         */
        private void processGroups(
                final OverlayMap overlays)
        {
            // Nothing to do when no groups element was parsed or when no definitions map exists.
            if(groupSetsByIndex.size() == 0 || overlays == null)
            {
                return ;
            }
            
            // GeoOverlay Group sets...
            //
            for(int i = 0 ; i != groupSetsByIndex.size() ; ++i)
            {
                final int index = groupSetsByIndex.keyAt(i) ;
                final Set<OverlayGroupDefinition> defs = 
                        groupSetsByIndex.get(index) ;

                // One set per index; groups are added in the definitions' iteration order, which
                // is document order.
                final OverlayGroupSet groupSet = 
                        new OverlayGroupSet() ; 

                // GeoOverlay Groups...
                //
                for(final OverlayGroupDefinition def : defs)
                {
                    final OverlayGroup overlayGroup = 
                            new OverlayGroup(
                                    overlayServices) ;
                            
                    // GeoOverlay Group Names...
                    //
                    for(final Map.Entry<String,String> entry : 
                            def.names.entrySet())
                    {
                        overlayGroup.putName(
                                entry.getKey(), 
                                entry.getValue()) ;
                    }

                    // GeoOverlay IDs...
                    //
                    for(final String id : def.overlayIds)
                    {
                        final GeoOverlay overlay =
                                overlays.get(id) ;
                        
                        // A LayerID with no matching definition throws here, with the id in the
                        // message. This stops processing before groupSetsByIndex is emptied.
                        if(overlay == null)
                        {
                            throw new java.lang.NullPointerException(
                                    "processParsedGeoOverlayGroups :: " + //$NON-NLS-1$
                                    "missing overlay for " + //$NON-NLS-1$
                                    id) ; 
                        }
                            
                        // Overrides are applied while resolving groups, after every element has
                        // been handled, so they work whatever the document order of
                        // OverlayNameOverrides and the group elements. This is the only call, so
                        // only overlays named by a group receive overrides.
                        applyNameOverrides(overlay) ;
                        
                        overlayGroup.addOverlay(overlay) ;
                    }

                    groupSet.add(overlayGroup) ;
                }

                // Publishes the resolved set to the outer class, where selectGroup looks it up by
                // the same index; an existing set at that index is replaced.
                groupsByIndex.put(
                        index, 
                        groupSet) ;
            }

            // Emptying the pending sets makes a second call do nothing instead of building the
            // same groups again.
            groupSetsByIndex.clear() ;
        }
        
        /**
         * Wires listeners for OverlayNameOverrides. Each child Overlay gives a LayerID and a map
         * from locale to display name, which is stored in nameOverrides under that LayerID.
         */
        private void parseNameOverrides(final Element rootElement)
        {
            final Element overridesElement =
                    rootElement.getChild(
                            "OverlayNameOverrides") ; //$NON-NLS-1$

            overridesElement.setStartElementListener(
                    new StartElementListener()
            {
                @Override
                public void start(Attributes attributes)
                {
                    // The map exists only when the element is present; without the element,
                    // nameOverrides stays null.
                    nameOverrides = new HashMap<String,Map<String,String>>() ;
                }
            }) ;

            // The holders let the start, text and end listeners share values, because captured
            // locals must be final.
            final Holder<String> layerId = new Holder<String>() ;
            final Holder<Map<String,String>> names = 
                    new Holder<Map<String,String>>() ;
                    
            final Element overlayElement =
                    overridesElement.getChild("Overlay") ; //$NON-NLS-1$
            
            overlayElement.setElementListener(new ElementListener()
            {
                @Override
                public void end()
                {
                    // Runs after the LayerID and Name children, so both holders contain this
                    // Overlay's values. A later Overlay with the same LayerID replaces the earlier
                    // map.
                    nameOverrides.put(
                            layerId.value, 
                            names.value) ;
                }

                @Override
                public void start(Attributes attributes)
                {
                    // A new map for each Overlay, because the previous map was stored by reference
                    // and must not receive these names.
                    names.value = new HashMap<String,String>() ;
                }
            }) ;

            final Element layerIdElement =
                    overlayElement.getChild("LayerID") ; //$NON-NLS-1$

            layerIdElement.setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    layerId.value = body ;
                }
            }) ;

            final Element nameElement =
                    overlayElement.getChild("Name") ; //$NON-NLS-1$

            nameElement.setStartElementListener(
                    new StartElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                    // Reads one attribute for each locale in Default_PrimaryElements. A locale
                    // with no attribute stores null, because SAX getValue returns null for an
                    // absent attribute.
                    for(String locale : Default_PrimaryElements) 
                    {
                        names.value.put(
                                locale, 
                                attributes.getValue(
                                        "", //$NON-NLS-1$
                                        locale)) ;
                    }
                }
            }) ;
        }

        /**
         * Wires listeners for one Overlay element's children. Every listener writes into
         * overlayHolder.value, which parseOverlayDefinitions sets when the Overlay starts, so
         * these callbacks work only inside that element.
         */
        private void parseOverlay(
                final Element rootElement, 
                final Holder<GeoOverlay> overlayHolder)
        {
            final Element indexElement =
                    rootElement.getChild("OverlayIndex") ; //$NON-NLS-1$

            indexElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    // A missing or non-numeric index falls back to 0 before it is converted to
                    // StormCellType.
                    final int value = ValueParser.parseInt(body, 0) ;

                    final StormCellType source =
                            StormCellType.fromIndex(value) ;
                    
                    overlayHolder.value.setSource(source) ;
                }
            }) ;

            final Element layerIdElement =
                    rootElement.getChild("LayerID") ; //$NON-NLS-1$

            layerIdElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // The provider comes from overlayDataSource, so the data set must already hold
                    // its providers when the document is parsed.
                    overlayHolder.value.setProvider(
                            overlayDataSource.getProviders().get(
                                    body)) ;
                }
            }) ;

            final Element nameElement =
                    rootElement.getChild("Name") ; //$NON-NLS-1$

            // Localized names come from the Name element's attributes, one per locale; the
            // element's text is ignored.
            nameElement.setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                    for(String locale : Default_PrimaryElements) 
                    {
                        overlayHolder.value.putLocalizedName(
                                locale, 
                                attributes.getValue(
                                        "", //$NON-NLS-1$
                                        locale)) ;
                    }
                }

                @Override
                public void end(final String body)
                {
                }
            }) ;

            final Element pollingElement =
                    rootElement.getChild("PollingIntervalSeconds") ; //$NON-NLS-1$

            pollingElement.setTextElementListener(
                    new TextElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                }

                @Override
                public void end(final String body)
                {
                    // The body is a number of seconds; for example, 300 gives a 300-second
                    // interval, and unparsable text gives 0.
                    final PollingInterval interval =
                            new PollingInterval(
                                    IntervalUnit.SEC, ValueParser.parseInt(
                                            body, 
                                            0)) ;
                    
                    overlayHolder.value.setTimeProvider(interval) ;
                }
            }) ;

            final Element clutterElement =
                    rootElement.getChild("Decluttering") ; //$NON-NLS-1$

            clutterElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    final boolean decluttered =
                            ValueParser.parseBoolean(body) ;
                    
                    // The Decluttering value becomes the overlay's enabled flag.
                    overlayHolder.value.setEnabled(decluttered) ;
                }
            }) ;

            final Element defaultElement =
                    rootElement.getChild("TurnOnByDefault") ; //$NON-NLS-1$

            defaultElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    final boolean initialized =
                            ValueParser.parseBoolean(body) ;
                    
                    // isOverlayEnabled uses this flag as the default for overlays without
                    // categories when no preference has been saved.
                    overlayHolder.value.setInitialized(initialized) ;
                }
            }) ;

            final Element sortElement =
                    rootElement.getChild("LogoName") ; //$NON-NLS-1$

            sortElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    // LogoName is converted to a resource name and resolved to a drawable id, or
                    // -1 when no drawable matches. That id becomes the sort index.
                    final String resourceName =
                            ResourceUtils.toResourceName(body) ;
                    
                    final int index =
                            ResourceUtils.getDrawableId(
                                    resourceName, 
                                    MapOverlaySettings.this.context, 
                                    -1) ;
                    
                    overlayHolder.value.setSortIndex(index) ;
                }
            }) ;

            // Categories and ExcludeOptions share the same holder, so they attach to the Overlay
            // currently being parsed.
            parseCategories(
                    rootElement, 
                    overlayHolder) ;
            
            parseExcludeOptions(
                    rootElement, 
                    overlayHolder) ;
        }

        /**
         * Wires listeners for Categories. When that element starts, the overlay's entries are
         * reset. Each Category then becomes an OverlayEntry, which is appended when the Category
         * element ends.
         */
        private void parseCategories(
                final Element rootElement, 
                final Holder<GeoOverlay> overlayHolder)
        {
            final Element parentElement =
                    rootElement.getChild("Categories") ; //$NON-NLS-1$

            // For parentElement
            //
            parentElement.setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(Attributes attributes)
                {
                    // Clearing first means the document fully decides the entries; setDefaultEntry
                    // runs before any Category is added.
                    overlayHolder.value.clearEntries() ;
                    overlayHolder.value.setDefaultEntry() ;
                }
            }) ;
            
            final Element categoryElement =
                    parentElement.getChild("Category") ; //$NON-NLS-1$

            final Holder<OverlayEntry> entry =
                    new Holder<OverlayEntry>() ;

            // For categoryElement
            //
            categoryElement.setElementListener(new ElementListener()
            {
                @Override
                public void end()
                {
                    // The entry is added only when its element closes, after LayerID, Name and
                    // TurnOnByDefault have filled it. The holder is then cleared for the next
                    // Category.
                    overlayHolder.value.addEntry(
                            entry.value) ;
                    
                    entry.value = null ;
                }

                @Override
                public void start(final Attributes attributes)
                {
                    entry.value = new OverlayEntry() ;
                }
            }) ;

            // For layerIdElement
            //
            final Element layerIdElement =
                    categoryElement.getChild("LayerID") ; //$NON-NLS-1$

            layerIdElement.setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // Same provider lookup by LayerID as for whole overlays, so it also depends on
                    // overlayDataSource being filled.
                    final ProviderInfo provider =
                            overlayDataSource.getProviders().get(body) ;
                    
                    entry.value.setProviderInfo(provider) ;
                }
            }) ;

            // For nameElement
            //
            final Element nameElement =
                    categoryElement.getChild("Name") ; //$NON-NLS-1$

            nameElement.setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                    for(String locale : Default_PrimaryElements) 
                    {
                        // A locale with no attribute stores null for that locale.
                        entry.value.putName(
                                locale, 
                                attributes.getValue(
                                        "", //$NON-NLS-1$
                                        locale)) ;
                    }
                }

                @Override
                public void end(final String body)
                {
                }
            }) ;
            
            // For defaultElement
            //
            final Element defaultElement =
                    categoryElement.getChild("TurnOnByDefault") ; //$NON-NLS-1$

            defaultElement.setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    final boolean asDefault =
                            ValueParser.parseBoolean(body) ;
                    
                    entry.value.setDefault(
                            asDefault) ;
                }
            }) ;
        }

        /**
         * Wires listeners for ExcludeOptions. One GeoOverlayFilter is built per element, filled by
         * the ValidDate, Height and Range children, and set on the overlay when the element ends.
         */
        private void parseExcludeOptions(
                final Element rootElement, 
                final Holder<GeoOverlay> overlayHolder)
        {
            final Element excludeOptionsElement =
                    rootElement.getChild("ExcludeOptions") ;  //$NON-NLS-1$

            final Holder<GeoOverlayFilter> filter =
                    new Holder<GeoOverlayFilter>() ;
            
            // For excludeOptionsElement
            //
            excludeOptionsElement.setElementListener(new ElementListener()
            {
                @Override
                public void end()
                {
                    // Set only at the end, so the overlay receives the complete filter. Overlays
                    // without ExcludeOptions never get setFilter called.
                    overlayHolder.value.setFilter(
                            filter.value) ;
                    
                    filter.value = null ;
                }

                @Override
                public void start(final Attributes attributes)
                {
                    filter.value = new GeoOverlayFilter() ;
                }
            }) ;
            
            final Element dateElement =
                    excludeOptionsElement.getChild("ValidDate") ; //$NON-NLS-1$
            
            dateElement.getChild("SinceDay").setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // Parses with DATE_FORMAT (for example, 3/15) and normalizes the result
                    // through DateUtils before storing it as the lower bound.
                    final Date date =
                            DateUtils.normalize(
                                    ValueParser.parseDate(
                                            body, 
                                            DATE_FORMAT)) ;
                    
                    filter.value.setSinceDay(date) ;
                }
            }) ;

            dateElement.getChild("UpToDay").setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // Parsed the same way as SinceDay and stored as the upper bound.
                    final Date date =
                            DateUtils.normalize(
                                    ValueParser.parseDate(
                                            body, 
                                            DATE_FORMAT)) ;
                    
                    filter.value.setUpToDay(date) ;
                }
            }) ;


            final Element heightElement =
                    excludeOptionsElement.getChild("Height") ; //$NON-NLS-1$

            heightElement.getChild("LessOrEqual").setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // Height threshold as an integer, or 0 when the text is unparsable.
                    final int height =
                            ValueParser.parseInt(body, 0) ;
                    
                    filter.value.setHeight(height) ;
                }
            }) ;


            final Element rangeElement =
                    excludeOptionsElement.getChild("Range") ; //$NON-NLS-1$

            rangeElement.getChild("LessOrEqual").setEndTextElementListener(
                    new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // Range threshold as a float, or 0.0 when the text is unparsable.
                    final float range =
                            ValueParser.parseFloat(body, 0.0f) ;
                    
                    filter.value.setRange(range) ;
                }
            }) ;
        }
        
        /**
         * Wires listeners for OverlayDefinitions. Its start replaces the outer definitions map,
         * and each child Overlay becomes a GeoOverlay that is added to that map when the Overlay
         * ends.
         */
        private void parseOverlayDefinitions(final Element rootElement)
        {
            final Element sourceElement =
                    rootElement.getChild("OverlayDefinitions") ; //$NON-NLS-1$

            sourceElement.setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                    // Assigned on the outer instance, so getDefinitions returns the map from the
                    // most recent parse.
                    definitions = new OverlayMap() ;
                }
            }) ;

            final Element overlayElement =
                    sourceElement.getChild("Overlay") ; //$NON-NLS-1$

            final Holder<GeoOverlay> overlayHolder = 
                    new Holder<GeoOverlay>() ;
            
            overlayElement.setElementListener(new ElementListener()
            {
                @Override
                public void end()
                {
                    // The overlay is added after all child listeners have filled it; clearing the
                    // holder marks that no Overlay is open.
                    definitions.addOverlay(
                            overlayHolder.value) ;
                    
                    overlayHolder.value = null ;
                }

                @Override
                public void start(final Attributes attributes)
                {
                    overlayHolder.value = new GeoOverlay() ;
                }
            }) ;

            // Child listeners are wired once on this Element and are reused for every Overlay in
            // the document.
            parseOverlay(overlayElement, overlayHolder) ;
        }

        /**
         * Wires listeners for TrafficSettings. The latitude, longitude and radius bodies are kept
         * as strings in a map stored under key 0 of trafficSettings.
         */
        private void parseTrafficSettings(final Element rootElement)
        {
            final Element trafficElement = 
                    rootElement.getChild("TrafficSettings") ; //$NON-NLS-1$
            
            final Holder<Map<String,String>> settingsHolder =
                    new Holder<Map<String,String>>() ;

            trafficElement.setElementListener(new ElementListener()
            {
                @Override
                public void start(final Attributes attributes)
                {
                    settingsHolder.value = new HashMap<String,String>() ;
                    
                    // The presence of TrafficSettings is what schedules group set 1 for selection
                    // in onParsingFinished.
                    weatherGroupIndex = 1 ; 
                }
                
                @Override
                public void end()
                {
                    // Key 0 is the one onParsingFinished reads for the TrafficIncidents overlay.
                    trafficSettings.put(
                            0, 
                            settingsHolder.value) ;
                }
            }) ;
            
            final Element latElement =
                    trafficElement.getChild("Latitude") ; //$NON-NLS-1$

            latElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    // These property names match the ones OverlayItem.animateTo later writes into
                    // the overlay's properties.
                    settingsHolder.value.put(
                            "latitude",  //$NON-NLS-1$
                            body) ;
                }
            }) ;

            final Element lonElement =
                    trafficElement.getChild("Longitude") ; //$NON-NLS-1$

            lonElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    settingsHolder.value.put(
                            "longitude",  //$NON-NLS-1$
                            body) ;
                }
            }) ;

            final Element radiusElement =
                    trafficElement.getChild("RadiusMiles") ; //$NON-NLS-1$

            radiusElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(final String body)
                {
                    settingsHolder.value.put(
                            "radius",  //$NON-NLS-1$
                            body) ;
                }
            }) ;
        }

        /**
         * Replaces an overlay's localized names with those configured for its provider. If
         * nameOverrides is null or has no entry for the key, the names are left as parsed.
         */
        private void applyNameOverrides(final GeoOverlay overlay)
        {
            if(null != nameOverrides)
            {
                // Check for overrides based upon the provider info...
                //
                final ProviderInfo info =
                        overlay.getProviderInfo() ;
                
                // The lookup only finds a match when the provider's key equals an override's
                // LayerID text.
                final Map<String, String> custom =
                        nameOverrides.get(info.getKey()) ;
                
                if(null != custom)
                {
                    for(Map.Entry<String, String> e : custom.entrySet())
                    {
                        // Each override entry is passed to putLocalizedName, including locales
                        // whose attribute was absent and so map to null.
                        overlay.putLocalizedName(
                                e.getKey(), 
                                e.getValue()) ;
                    }
                }
            }
        }
        
        /**
         * Only wires listeners, and no data exists until the document is parsed. The callbacks
         * then fire in document order, not in the order in which they are registered here.
         */
        @Override
        protected void registerElements(final Element rootElement)
        {
            // Create storage for parsed data...
            //
            trafficSettings = 
                    new SparseArray<Map<String,String>>() ;
            
            // Parsing...
            //
            parseTrafficSettings(rootElement) ;
            
            parseOverlayDefinitions(rootElement) ;
            
            // Weather groups are kept under index 1, the index that weatherGroupIndex selects.
            parseOverlayGroups(
                    rootElement.getChild("OverlayGroupsWeather"),  //$NON-NLS-1$
                            1) ;
            
            parseNameOverrides(rootElement) ;
        }
        
        /**
         * Resolves pending groups against the parsed definitions. If a TrafficIncidents overlay
         * exists, it then gives that overlay the parsed traffic properties and selects the weather
         * group set.
         */
        @Override
        public void onParsingFinished()
        {
            // Process overlay groups before any group is selected...
            //
            processGroups(definitions) ;
            
            // Process opened data...
            //
            final GeoOverlay traffic = 
                    definitions.get("TrafficIncidents") ; //$NON-NLS-1$
            if(null != traffic) 
            {
                // SparseArray.get returns null when no TrafficSettings element was parsed, so the
                // overlay then receives null properties.
                traffic.setProperties(
                        trafficSettings.get(0)) ;
                
                // A group set is selected only when both the traffic overlay and a TrafficSettings
                // element are present.
                if(weatherGroupIndex != -1)
                {
                    MapOverlaySettings.this.selectGroup(
                                    weatherGroupIndex) ;
                }
            }
        }
        
        protected void parseOverlayGroups(
                final Element groupsElement, 
                final int groupSetIndex)
        {
            // Wires the start and end listeners for one groups element; groupSetIndex is the key
            // under which its set is stored.
            groupsElement.setElementListener(new ElementListener()
            {
                // Each listener keeps its own copy of the index, so different groups elements can
                // use different indexes.
                private int index = groupSetIndex ;

                @Override
                public void start(Attributes attributes)
                {
                    currentGroupSet = 
                            new LinkedHashSet<OverlayGroupDefinition>() ;
                }

                @Override
                public void end()
                {
                    // Storing under an index that already holds a set replaces the earlier set.
                    groupSetsByIndex.put(
                            index, 
                            currentGroupSet) ;
                }
            }) ;

            parseOverlayGroup(groupsElement) ;
        }

        /**
         * Wires the OverlayGroup listeners under a groups element. Title attributes give the
         * group's names, and the text of each LayerID is added to the group's overlay ids.
         */
        protected void parseOverlayGroup(final Element groupsElement)
        {
            final Element groupElement =
                    groupsElement.getChild("OverlayGroup") ; //$NON-NLS-1$

            groupElement.setElementListener(new ElementListener()
            {
                @Override
                public void start(Attributes attributes)
                {
                    currentGroup = new OverlayGroupDefinition() ;
                }

                @Override
                public void end()
                {
                    // Relies on the enclosing groups element's start callback having set
                    // currentGroupSet.
                    currentGroupSet.add(
                            currentGroup) ;
                }
            }) ;

            final Element titleElement =
                    groupElement.getChild("Title") ; //$NON-NLS-1$

            titleElement.setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(Attributes attributes)
                {
                    for(String locale : Default_PrimaryElements) 
                    {
                        // A locale with no attribute stores null for that locale.
                        currentGroup.names.put(
                                locale, 
                                attributes.getValue(
                                        "", //$NON-NLS-1$
                                        locale)) ;
                    }
                }

                @Override
                public void end(String body)
                {
                }
            }) ;

            groupElement.getChild("LayerID").setEndTextElementListener( //$NON-NLS-1$
                    new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                    // Ids are resolved against definitions only in processGroups; a repeated id is
                    // kept once by the LinkedHashSet.
                    currentGroup.overlayIds.add(body) ;
                }
            }) ;
        }
    }
    
    /**
     * Resolved group sets by index; processGroups fills this array and selectGroup reads it.
     */
    private final SparseArray<OverlayGroupSet> groupsByIndex =
            new SparseArray<OverlayGroupSet>() ;

    /**
     * Overlays from groupSetA and groupSetB that registered at least one provider layer.
     * getOverlay and hasOverlay fall back to this map after the current groups.
     */
    private final OverlayMap overlays =
            new OverlayMap() ;
    
    /**
     * Provides the provider table used when parsing LayerID values.
     */
    private final OverlayDataSet overlayDataSource ;
    
    /**
     * Sets given by setGroupOverlays and setCategoryOverlays; selectGroup sorts their overlays
     * into overlays or otherOverlays.
     */
    private Set<GeoOverlay> groupSetA = new LinkedHashSet<GeoOverlay>() ;
    private Set<GeoOverlay> groupSetB = new LinkedHashSet<GeoOverlay>() ;

    /**
     * Overlays of selected groups that registered no provider layer; isAvailable reports them as
     * unavailable.
     */
    private final OverlayMap ungroupedOverlays = 
            new OverlayMap() ;

    /**
     * Overlays from groupSetA and groupSetB that registered no layer; isAvailable also reports
     * them as unavailable.
     */
    private final OverlayMap otherOverlays = 
            new OverlayMap() ;
    
    /**
     * Entries with an empty key, collected by registerOverlay instead of being registered.
     */
    private final Set<OverlayEntry> unsupportedCategories =
            new HashSet<OverlayEntry>() ;
    
    /**
     * Layer names for each data provider type, filled by registerLayer during registerOverlay and
     * returned by getOverlayKeysFor.
     */
    private final Map<DataProviderType, Set<String>> categoryLayers =
            new EnumMap<DataProviderType, Set<String>>(
                    DataProviderType.class) ;
    
    /**
     * Insertion-ordered; add, remove and the notification loop in updateOverlay all hold its lock.
     */
    private final Set<OverlayListener> listeners = 
            new LinkedHashSet<OverlayListener>() ;
    
    private final OverlayStyleResolver styleFactory ;
    
    /**
     * Empty until selectGroup finds a set for the given index. getOverlay and hasOverlay search it
     * before overlays.
     */
    private OverlayGroupSet currentGroups = new OverlayGroupSet() ;
    
    /**
     * Null until an OverlayDefinitions element starts during parsing.
     */
    private OverlayMap definitions ;
    
    MapOverlaySettings(
            final Context context, 
            final ServiceLocator services, 
            final OverlayProvider overlayProvider, 
            final SharedPreferences preferenceStore)
    {
        super(context, services, preferenceStore) ;
        
        // createOverlayGroups is an overridable hook called during construction. An override
        // therefore runs before overlayDataSource is assigned and before any subclass fields are
        // initialized.
        styleFactory = createOverlayGroups() ;
        
        // Get an overlay settings storage service...
        //
        overlayDataSource =
                overlayProvider.getOverlayDataSet() ;
    }
    
    /**
     * Key for the chosen category. For example, an overlay with key radar uses overlay_cat_radar,
     * while getOverlayPreferenceKey gives overlay_radar for the plain on/off flag.
     */
    private String getCategoryPreferenceKey(final GeoOverlay overlay)
    {
        return "overlay_cat_" + overlay.getKey() ; //$NON-NLS-1$
    }
    
    private String getOverlayPreferenceKey(final GeoOverlay overlay)
    {
        return "overlay_" + overlay.getKey() ; //$NON-NLS-1$
    }
    
    /**
     * Returns the saved category key, or else the key of the overlay's selected entry, or null
     * when neither exists.
     */
    private String getStoredCategory(final GeoOverlay overlay)
    {
        String defaultValue = null ;
        
        final OverlayEntry entry = 
                overlay.getSelectedEntry() ;
        
        if(null != entry)
        {
            defaultValue = entry.getKey() ;
        }
        
        return preferences.getString(
                getCategoryPreferenceKey(overlay), 
                        defaultValue) ;
    }

    /**
     * Overlays that register a layer go to outboundA and the rest to outboundB; a null or empty
     * set changes nothing. Registration is a side effect, so categoryLayers grows for every
     * overlay passed in.
     */
    private void distributeOverlays(
            final Set<GeoOverlay> overlays, 
            final OverlayMap outboundA,
            final OverlayMap outboundB)
    {
        if(overlays == null || overlays.isEmpty())
        {
            return ;
        }
        
        for(final GeoOverlay overlay : overlays)
        {
            if(registerOverlay(overlay))
            {
                outboundA.addOverlay(overlay) ;
            }
            else
            {
                outboundB.addOverlay(overlay) ;
            }
        }
    }

    /**
     * Every overlay in the group is offered for registration. Those that register no layer are
     * recorded as ungrouped; the others are not added to any map here.
     */
    private void collectUngroupedOverlays(final OverlayGroup group)
    {
        final OverlayMap groupedOverlays = 
                group.getOverlays() ;

        for(final GeoOverlay overlay : groupedOverlays.values())
        {
            if(!registerOverlay(overlay))
            {
                ungroupedOverlays.addOverlay(overlay) ;
            }
        }
    }

    /**
     * Registers the data provider layers of the overlay (or of its
     * categories other than {@link OverlayEntry#NONE}).
     * 
     * @param overlay
     * 
     * @return true if at least one layer was registered
     */
    private boolean registerOverlay(final GeoOverlay overlay)
    {
        boolean registered = false ;
        
        // With categories, each entry is handled on its own and the overlay's own key is not
        // checked.
        if(overlay.hasEntries())
        {
            for(final OverlayEntry entry : overlay.getEntries())
            {
                // An empty key marks the entry as unsupported; it is neither registered nor
                // counted toward the result.
                if(TextUtils.isEmpty(
                        entry.getKey()))
                {
                    unsupportedCategories.add(entry) ;
                }
                else
                {
                    // NONE is the key that updateOverlay stores for a disabled categorized
                    // overlay, so that entry registers nothing.
                    if(!OverlayEntry.NONE.equals(entry))
                    {
                        entry.getDataProvider()
                                .getType()
                                .registerLayer(
                                    categoryLayers,
                                    entry.getProviderName()) ;
                        
                        // A single registered entry makes the result true. For example, entries
                        // NONE and one keyed entry give true, while NONE alone gives false.
                        registered = true ;
                    }
                }
            }
        }
        else
        {
            // Without categories, the overlay registers its own provider name only when its key is
            // non-empty; an empty key returns false.
            if(!TextUtils.isEmpty(
                    overlay.getKey()))
            {
                overlay.getDataProvider()
                        .getType()
                        .registerLayer(
                            categoryLayers, 
                            overlay.getProviderName()) ;
                
                registered = true ;
            }
        }
        
        return registered ;
    }
    
    /**
     * With categories, an overlay is enabled when the stored or selected category exists and is
     * not NONE. For example, a stored NONE key gives false, and no stored and no selected entry
     * also gives false. Without categories, the saved boolean is used, defaulting to
     * isInitialized.
     */
    private boolean isOverlayEnabled(final GeoOverlay overlay)
    {
        boolean enabled = false ;
        
        if(overlay.hasEntries())
        {
            final String category =
                    getStoredCategory(overlay) ;
            
            if(category != null)
            {
                final String none = OverlayEntry.NONE.getKey() ;
                
                if(!none.equals(category))
                {
                    enabled = true ;
                }
            }
        }
        else
        {
            enabled = preferences.getBoolean(
                    getOverlayPreferenceKey(overlay), 
                            overlay.isInitialized()) ;
        }
        
        return enabled ;
    }
    
    /**
     * Hook for subclasses to supply the style resolver that getStyle uses; it is called from the
     * constructor.
     */
    protected OverlayStyleResolver createOverlayGroups()
    {
        return new OverlayStyleResolver() ;
    }

    /**
     * Makes the set at groupIndex current and records its overlays that register no layer as
     * ungrouped; an unknown index keeps the current groups. In both cases groupSetA and then
     * groupSetB are distributed, so registration and the overlay maps are updated again on every
     * call.
     */
    void selectGroup(final int groupIndex)
    {
        final OverlayGroupSet groupSet =
                groupsByIndex.get(groupIndex) ;
        
        if(groupSet != null)
        {
            currentGroups = groupSet ;
            
            for(final OverlayGroup group : currentGroups)
            {
                collectUngroupedOverlays(group) ;
            }
        }
        
        distributeOverlays(groupSetA, overlays, otherOverlays) ;
        distributeOverlays(groupSetB, overlays, otherOverlays) ;
    }

    OverlayMap getDefinitions()
    {
        return definitions ;
    }
    
    /**
     * Stores the given reference; the set takes effect at the next selectGroup.
     */
    void setGroupOverlays(final Set<GeoOverlay> overlays)
    {
        groupSetA = overlays ;
    }

    /**
     * Stores the given reference; the set takes effect at the next selectGroup.
     */
    void setCategoryOverlays(final Set<GeoOverlay> overlays)
    {
        groupSetB = overlays ;
    }
    
    /**
     * Available means the overlay is neither ungrouped nor in otherOverlays. An overlay that
     * selectGroup has never seen counts as available.
     */
    @Override
    public boolean isAvailable(final GeoOverlay overlay)
    {
        return 
                !ungroupedOverlays.containsValue(overlay) 
                && !otherOverlays.containsValue(overlay) ;
    }

    @Override
    public void addListener(final OverlayListener listener)
    {
        // A duplicate is ignored by the set, and no initial state is sent to a new listener.
        synchronized(listeners)
        {
            listeners.add(listener) ;
        }
    }

    @Override
    public XmlElementHandler createHandler()
    {
        // A new parser for each call. Parsing with it replaces definitions and any group sets
        // stored at the same indexes.
        return new OverlayConfigParser() ;
    }

    /**
     * Searches the current groups first and then overlays. A key in neither returns false;
     * otherwise the result is the overlay's stored enabled state.
     */
    @Override
    public boolean hasOverlay(final String key)
    {
        final GeoOverlay overlay ;
        
        if(currentGroups.containsOverlay(key))
        {
            overlay = currentGroups.getOverlay(key) ;
        }
        else
        {
            if(!overlays.containsKey(key))
            {
                return false ;
            }
            
            overlay = overlays.get(key) ;
        }
        
        return isOverlayEnabled(overlay) ;
    }

    /**
     * Empty hook that updateOverlay runs, after the listeners, whenever an overlay is enabled.
     */
    protected void onOverlaySelected(final GeoOverlay overlay)
    {
    }
    
    /**
     * Compares the stored or default category key with the overlay's entries, ignoring case. An
     * empty key or no match gives null.
     */
    @Override
    public OverlayEntry getEntryFor(final GeoOverlay overlay)
    {
        final String entryId =
                getStoredCategory(overlay) ;
        
        if(!TextUtils.isEmpty(entryId))
        {
            for(final OverlayEntry entry : overlay.getEntries())
            {
                if(entryId.equalsIgnoreCase(
                        entry.getKey()))
                {
                    return entry ;
                }
            }
        }
        
        return null ;
    }

    @Override
    public GeoOverlay getOverlay(final String key)
    {
        // The current groups take priority over overlays when both hold the key; the result is
        // null if neither does.
        GeoOverlay overlay = 
                currentGroups.getOverlay(key) ;
        
        if(overlay == null)
        {
            overlay = overlays.get(key) ;
        }
        
        return overlay ;
    }

    @Override
    public PolygonOverlayStyle getStyle(final OverlayStyleKey key)
    {
        return styleFactory.getStyle(key) ;
    }

    @Override
    public OverlayGroupSet getOverlayGroups()
    {
        return currentGroups ;
    }

    @Override
    public OverlayMap getOverlays()
    {
        return overlays ;
    }
    
    @Override
    public void removeListener(OverlayListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener) ;
        }
    }

    @Override
    public Set<String> getOverlayKeysFor(final DataProviderType type)
    {
        // Null for a provider type that never had a layer registered.
        return categoryLayers.get(type) ;
    }
    
    @Override
    public boolean isInitialized()
    {
        return true ;
    }
    
    /**
     * Saves the new state, notifies listeners with the given category (which may be null), and on
     * enabling runs onOverlaySelected.
     */
    @Override
    public void updateOverlay(
            final GeoOverlay overlay, 
            final boolean enable, 
            final OverlayEntry category)
    {
        // A null overlay changes nothing and notifies no one.
        if(overlay == null)
        {
            return ;
        }
        
        if(overlay.hasEntries()) 
        {
            if(enable)
            {
                // Enabling a categorized overlay needs one of the overlay's own entries; a null or
                // foreign category returns without saving or notifying.
                if(category == null)
                {
                    return ;
                }
                
                List<OverlayEntry> categories =
                        overlay.getEntries() ;
                
                if(!categories.contains(category))
                {
                    return ;
                }
                
                // Saved through the inherited putString under the overlay_cat_ key.
                putString(
                        getCategoryPreferenceKey(overlay), 
                        category.getKey()) ;
            }
            else
            {
                // Disabling stores the NONE key, which isOverlayEnabled reads as off.
                putString(
                        getCategoryPreferenceKey(overlay), 
                        OverlayEntry.NONE.getKey()) ;
            }
        }
        else
        {
            // Overlays without categories use a boolean under the overlay_ key. apply updates the
            // in-memory preferences at once, so the listeners called below read the new value.
            SharedPreferences.Editor editor = 
                    preferences.edit() ;
            
            editor.putBoolean(
                    getOverlayPreferenceKey(overlay), 
                            enable) ;
            
            editor.apply() ;
        }
        
        // Listeners run while the lock is held, so adding or removing listeners from another
        // thread waits until all of them have been called.
        synchronized (listeners)
        {
            for (final OverlayListener listener : listeners)
                listener.onOverlayChanged(
                        overlay, 
                        category, 
                        enable) ;
        }
        
        if(enable)
        {
            onOverlaySelected(
                    overlay) ;
        }
    }

    @Override
    public boolean isReady()
    {
        // Readiness follows the named feature setting, not the state of parsing.
        return services.get(
                        FeatureSetting.class)
                .isEnabled("EWSDExtendedCallout") ; //$NON-NLS-1$
    }
}
