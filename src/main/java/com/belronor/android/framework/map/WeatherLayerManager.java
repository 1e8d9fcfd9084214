/*
 * Builds the weather map's layer catalogue from an XML configuration and then tracks which raster
 * layer and basemap are selected, keeping those choices in SharedPreferences. The parser returned
 * by createHandler registers android.sax listeners in parseSections, collects layer definitions,
 * basemaps, raster set IDs, default-active IDs and name overrides in its fields, and in finish()
 * resolves overlays and fills layerSetsByIndex and basemapLayerSet. initLayers(id) needs that
 * result: it moves available layers into rasterLayers and basemapLayers and picks defaultLayer and
 * defaultOverlays, which initialize() then applies. Afterwards getLayer combines the stored
 * primary and basemap selections through layerCache, and each setter rebuilds a LayerConfig for
 * every registered listener.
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
import android.util.Pair;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import common.IntervalUnit;
import app.util.Logger;
import common.PollingInterval;
import app.map.core.ServiceLocator;
import common.TransparencyUnit;
import feature.FeatureSetting;
import app.weather.overlay.AnimationType;
import app.weather.overlay.CacheKey;
import app.weather.overlay.CompositeLayer;
import app.weather.overlay.DefaultLayerConfigBuilder;
import app.weather.overlay.DrawableFilter;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerConfigBuilder;
import app.weather.overlay.LayerDataSource;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LayerMap;
import app.weather.overlay.LayerUpdateListener;
import app.weather.overlay.LoopingLimits;
import app.weather.overlay.SimpleLayer;
import app.weather.overlay.SweepArmLength;
import app.weather.overlay.SweepArmLengthUnit;
import app.weather.overlay.SweepArmSpeed;
import app.weather.overlay.SweepArmSpeedUnit;
import app.weather.overlay.SweepArmStyle;
import app.weather.overlay.TimeDirection;
import app.map.style.GeoOverlay;
import app.map.style.OverlayManager;
import app.map.style.OverlayMap;
import app.mapapi.XmlElementHandler;
import app.res.StringRes;
import app.util.NetworkUtils;
import util.Holder;
import util.NetworkType;
import util.ResourceUtils;
import util.ValueParser;

class WeatherLayerManager extends BaseLayerManager implements LayerManager
{
    /**
     * Holds the values read from the LocalRadarSettings section. initializeLayers applies them to
     * the entry whose ID is "LocalRadar". Fields keep their Java defaults (0 or null) when the
     * matching element is absent.
     */
    private static class LocalRadarSettings
    {
        private String layerId;
        private double latitude;
        private double longitude;
        private SweepArmLength radius;
        private SweepArmSpeed speed;
        private float opaqueness;

        /**
         * The data source is looked up by the stored layerId in the given map, so an ID missing
         * from that map leaves the layer with a null data source.
         */
        private void applyTo(Layer layer, Map<String, LayerDataSource> dataSourceMap)
        {
            layer.setDataSource(dataSourceMap.get(this.layerId));
            // Only the exact pair (0, 0) means no location, and that is also what missing or
            // unparseable coordinates produce, because the parser falls back to 0.0. For example,
            // lat 0 and lon 0 give null, while lat 0 and lon 12.5 give LatLng(0, 12.5).
            LatLng location = (0. == latitude && 0. == longitude) ? null : new LatLng(latitude, longitude);
            layer.setLocation(location);
            layer.setSweepArmSpeed(speed);
            layer.setSweepArmColor(-1);
            layer.setSweepArmLength(radius);
            layer.setOpaqueness(opaqueness);
        }
    }

    /**
     * Lets parseLayers build a different Layer subtype for each section without knowing which one:
     * LayerDefinitions and MultiLayer children use BasicLayerFactory, and BasemapLayers uses
     * DefaultLayerFactory.
     */
    interface LayerFactory
    {
        Layer newInstance();
    }

    private static class BasicLayerFactory implements LayerFactory
    {
        @Override
        public Layer newInstance()
        {
            return new Layer();
        }
    }

    /**
     * Produces SimpleLayer instances, so every basemap entry parsed from BasemapLayers is of that
     * type.
     */
    private static class DefaultLayerFactory implements LayerFactory
    {
        @Override
        public Layer newInstance()
        {
            return new SimpleLayer();
        }
    }

    /**
     * Collects everything in its own fields while the SAX callbacks fire and publishes the results
     * into the outer manager only in finish(). The one exception is parseDefaultActiveLayers,
     * which writes activeLayerIds directly when its section ends.
     */
    protected class LayerConfigParser extends XmlConfigParser<String>
    {
        /**
         * Shadows the outer basemapLayers LayerMap. Inside this parser the name always means the
         * parsed LinkedHashMap keyed by LayerID in document order, and it stays null until a
         * BasemapLayers section ends.
         */
        private Map<String, Layer> basemapLayers;
        /**
         * Maps a layer ID to a map from name-attribute tag to value. It is rebuilt whenever a
         * LayerNameOverrides section starts.
         */
        private Map<String, Map<String, String>> layerNameOverrides;
        private LocalRadarSettings localRadarSettings;
        /**
         * Each DefaultActiveLayers section starts a fresh set, and that set object itself is
         * stored into activeLayerIds when the section ends.
         */
        private Set<String> defaultActiveIds;

        private final BasicLayerFactory basicFactory = new BasicLayerFactory();
        private final DefaultLayerFactory defaultFactory = new DefaultLayerFactory();
        /**
         * Maps a layer set index to the LayerIDs listed for it, in document order. It is cleared
         * after applyRasterLayers uses it.
         */
        private final SparseArray<Set<String>> rasterLayerIds = new SparseArray<Set<String>>();
        /**
         * Layer ID to overlay IDs for layer definitions. It reaches OverlaysParser through a
         * holder and is resolved against the overlay manager's definitions in finish().
         */
        private final Map<String, Set<String>> rasterOverlayMap = new HashMap<String, Set<String>>();
        private final Map<String, Set<String>> basemapOverlayMap = new HashMap<String, Set<String>>();

        /**
         * Runs after the layer's own Name element was parsed, so an override for the same tag
         * replaces that name. A value can be null when the override's Name element lacked that
         * attribute.
         */
        private void applyNameOverrides(String layerId, Layer layer)
        {
            if (layerNameOverrides != null)
            {
                Map<String, String> overrides = layerNameOverrides.get(layerId);
                if (overrides != null)
                {
                    for (Map.Entry<String, String> entry : overrides.entrySet())
                    {
                        layer.setName(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        /**
         * Replaces the outer basemapLayerSet with a new ordered set on every call. The overlay set
         * is null when no basemap declared overlays; addLayer then skips overlay resolution, and
         * the category overlays are set to null.
         */
        private void applyBasemapLayers(MapOverlaySettings overlayManager, final Map<String, Set<String>> basemapOverlayMap,
                final OverlayMap globalOverlayMap)
        {
            if (null != basemapLayers)
            {
                basemapLayerSet = new LinkedHashSet<Layer>();

                Set<GeoOverlay> overlays = createOverlaySet(basemapOverlayMap);
                initializeLayers(basemapLayers);
                for (Map.Entry<String, Layer> layerEntry : basemapLayers.entrySet())
                {
                    Layer layer = layerEntry.getValue();
                    addLayer(layer, overlays, basemapOverlayMap, globalOverlayMap, basemapLayerSet);
                    String layerId = layerEntry.getKey();
                    applyNameOverrides(layerId, layer);
                }
                overlayManager.setCategoryOverlays(overlays);
            }
        }

        private void applyRasterLayers(MapOverlaySettings overlayManager, final Map<String, Set<String>> rasterOverlayMap,
                final OverlayMap globalOverlayMap)
        {
            // Map IDs to LayerDefinitions
            if (rasterLayerIds != null && rasterLayerIds.size() != 0 && layerDefinitions != null)
            {
                // Created lazily and kept across parses, so sets already built for an index are
                // reused and added to.
                if (layerSetsByIndex == null)
                {
                    layerSetsByIndex = new SparseArray<Set<Layer>>();
                }
                for (int i = 0; i != rasterLayerIds.size(); i++)
                {
                    final int layerSetIndex = rasterLayerIds.keyAt(i);
                    Set<Layer> layerSet = layerSetsByIndex.get(layerSetIndex);
                    // A set is created only once per index. The placeholder is therefore added
                    // first and stays first in the LinkedHashSet's iteration order.
                    if (null == layerSet)
                    {
                        layerSet = new LinkedHashSet<Layer>();
                        layerSetsByIndex.put(layerSetIndex, layerSet);
                        Layer nullLayer = createEmptyLayer();
                        layerSet.add(nullLayer);
                    }
                    Set<GeoOverlay> overlays = createOverlaySet(rasterOverlayMap);
                    // Runs over all definitions for every index, so local radar settings and
                    // composite initialization are applied before any layer is added.
                    initializeLayers(layerDefinitions);
                    for (String layerId : rasterLayerIds.get(layerSetIndex))
                    {
                        // An ID that is not in layerDefinitions yields null, and addLayer ignores
                        // it.
                        Layer layer = layerDefinitions.get(layerId);
                        addLayer(layer, overlays, rasterOverlayMap, globalOverlayMap, layerSet);
                        applyNameOverrides(layerId, layer);
                    }
                    overlayManager.setGroupOverlays(overlays);
                }
                // Clearing makes a later finish() skip this step unless a new raster section has
                // refilled the IDs.
                rasterLayerIds.clear();
            }
        }

        /**
         * Recurses into composites first, so each sublayer gets its own overlays from the lookup
         * by its cache-key ID. For example, a composite C with sublayer A mapped to {x} and
         * sublayer B with no entry leaves A with {x}, B with null, C with its own lookup, and {x}
         * in the collected set.
         */
        private void applyOverlays(Layer layer, Map<String, Set<String>> layerOverlays, OverlayMap globalOverlayMap,
                Set<GeoOverlay> overlays)
        {
            if (layer.isComposite())
            {
                for (Layer sublayer : layer.asComposite().getLayers())
                {
                    applyOverlays(sublayer, layerOverlays, globalOverlayMap, overlays);
                }
            }
            // resolveOverlays returns null when the layer has no overlay IDs, and the layer's
            // overlays are then set to null.
            Set<GeoOverlay> layerSpecific = resolveOverlays(layerOverlays.get(layer.getCacheKey().getId()), globalOverlayMap);
            layer.setOverlays(layerSpecific);
            if (layerSpecific != null)
            {
                overlays.addAll(layerSpecific);
            }
        }

        /**
         * Null layers, such as unknown raster IDs, are dropped. Overlays are resolved only when
         * the caller created a non-null collection set, which happens only when the section's
         * overlay map has entries.
         */
        private void addLayer(Layer layer, Set<GeoOverlay> globalOverlays, Map<String, Set<String>> layerOverlays,
                OverlayMap globalOverlayMap, Set<Layer> layerSet)
        {
            if (null != layer)
            {
                if (globalOverlays != null)
                {
                    applyOverlays(layer, layerOverlays, globalOverlayMap, globalOverlays);
                }
                layerSet.add(layer);
            }
        }

        /**
         * At section start it clears any previous basemaps and category overlays, points the
         * overlay holder at the shared basemapOverlayMap and opens a new map. At section end it
         * publishes that map as basemapLayers.
         */
        private void parseBasemapLayers(final Element section)
        {
            final Element basemapSection = section.getChild("BasemapLayers");
            final Holder<Map<String, Layer>> layerMapHolder = new Holder<Map<String, Layer>>();
            final Holder<Map<String, Set<String>>> layerOverlaysHolder = new Holder<Map<String, Set<String>>>();

            basemapSection.setElementListener(new ElementListener()
            {
                @Override
                public void start(final Attributes uiSettings)
                {
                    basemapLayers = null;
                    MapOverlaySettings overlayManager = (MapOverlaySettings) serviceLocator
                            .get(OverlayManager.class);
                    overlayManager.setCategoryOverlays(null);
                    layerOverlaysHolder.value = basemapOverlayMap;
                    layerMapHolder.value = new LinkedHashMap<String, Layer>();
                }

                @Override
                public void end()
                {
                    basemapLayers = layerMapHolder.value;
                    layerMapHolder.value = null;
                }
            });
            // Basemap entries are built by DefaultLayerFactory, so each one is a SimpleLayer.
            parseLayers(basemapSection, layerMapHolder, layerOverlaysHolder, defaultFactory);
        }

        /**
         * Starting a LayerNameOverrides section replaces any earlier override map. Each Layer's
         * names are stored under the LayerID text seen most recently, which arrives before the
         * Layer's end callback.
         */
        private void parseLayerNameOverrides(final Element section)
        {
            Element overridesSection = section.getChild("LayerNameOverrides");
            overridesSection.setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    layerNameOverrides = new HashMap<String, Map<String, String>>();
                }
            });

            final Holder<Map<String, String>> overrideMapHolder = new Holder<Map<String, String>>();
            final Holder<String> layerIdHolder = new Holder<String>();
            Element layerSection = overridesSection.getChild("Layer");
            layerSection.setElementListener(new ElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    overrideMapHolder.value = new HashMap<String, String>();
                }

                @Override
                public void end()
                {
                    layerNameOverrides.put(layerIdHolder.value, overrideMapHolder.value);
                }
            });

            layerSection.getChild("LayerID").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerIdHolder.value = value;
                }
            });

            layerSection.getChild("Name").setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    // Every tag in NAME_ATTRIBUTES is stored. A tag missing from the element is
                    // stored as null, which SAX Attributes.getValue returns for an absent
                    // attribute.
                    for (String tag : XmlConfigParser.NAME_ATTRIBUTES)
                    {
                        overrideMapHolder.value.put(tag, uiSettings.getValue("", tag));
                    }
                }
            });
        }

        /**
         * A null result tells addLayer to skip overlay work for the whole section. Otherwise a
         * fresh empty set is returned for collecting overlays.
         */
        private Set<GeoOverlay> createOverlaySet(final Map<String, Set<String>> rasterOverlayMap)
        {
            return (null == rasterOverlayMap || rasterOverlayMap.isEmpty()) ? null : new HashSet<GeoOverlay>();
        }

        /**
         * Builds the "none" choice offered in every raster set. Its data source ID is the "NONE"
         * sentinel that getPrimaryLayer skips and that preferences use for no selection.
         */
        private Layer createEmptyLayer()
        {
            Layer layer = new Layer();
            layer.setName(null, context.getString(StringRes.layer_none));
            // Placeholder entry that stands for "no layer".
            LayerDataSource dataSource = new LayerDataSource();
            dataSource.setId("NONE");
            layer.setDataSource(dataSource);
            return layer;
        }

        @Override
        public void finish()
        {
            // Assumes the registered OverlayManager is a MapOverlaySettings; the cast would fail
            // otherwise.
            MapOverlaySettings overlayManager = (MapOverlaySettings) serviceLocator.get(OverlayManager.class);
            OverlayMap globalOverlayMap = overlayManager.getDefinitions();

            // Raster layers are applied before basemaps, and both resolve against the same overlay
            // definitions read above.
            applyRasterLayers(overlayManager, rasterOverlayMap, globalOverlayMap);
            applyBasemapLayers(overlayManager, basemapOverlayMap, globalOverlayMap);
        }

        /**
         * Returns null when there is nothing to resolve. Otherwise the overlays come back in the
         * order of the given IDs, in a LinkedHashSet.
         */
        private Set<GeoOverlay> resolveOverlays(Set<String> ids, final OverlayMap globalOverlays)
        {
            if (ids == null || ids.isEmpty() || globalOverlays == null || globalOverlays.isEmpty()) return null;

            Set<GeoOverlay> overlays = new LinkedHashSet<GeoOverlay>();
            for (String id : ids)
            {
                overlays.add(globalOverlays.get(id));
            }
            return overlays;
        }

        /**
         * Local radar settings reach only the entry keyed "LocalRadar", and only when a
         * LocalRadarSettings section was parsed. Composite entries are initialized on every call.
         */
        private void initializeLayers(Map<String, Layer> layers)
        {
            for (Map.Entry<String, Layer> layerEntry : layers.entrySet())
            {
                String layerId = layerEntry.getKey();
                Layer layer = layerEntry.getValue();

                if ("LocalRadar".equals(layerId) && null != localRadarSettings)
                {
                    // The data source is looked up in the configuration's current data sources, so
                    // it reflects whatever dataContext holds when finish() runs.
                    localRadarSettings.applyTo(layer, dataContext.getLayerConfig().getDataSources());
                }

                if (layer.isComposite())
                {
                    CompositeLayer compositeLayer = layer.asComposite();
                    compositeLayer.initialize();
                }
            }
        }

        /**
         * At section start it resets layerDefinitions and the group overlays. Plain Layer children
         * and MultiLayer composites both go into the same map, which becomes layerDefinitions when
         * the section ends.
         */
        private void parseLayerDefinitions(final Element section)
        {
            final Element layerSection = section.getChild("LayerDefinitions");
            final Holder<Map<String, Layer>> layerMapHolder = new Holder<Map<String, Layer>>();
            final Holder<Map<String, Set<String>>> layerOverlaysHolder = new Holder<Map<String, Set<String>>>();

            layerSection.setElementListener(new ElementListener()
            {
                @Override
                public void start(final Attributes uiSettings)
                {
                    layerDefinitions = null;
                    MapOverlaySettings overlayManager = (MapOverlaySettings) serviceLocator
                            .get(OverlayManager.class);
                    overlayManager.setGroupOverlays(null);
                    layerMapHolder.value = new LinkedHashMap<String, Layer>();
                    layerOverlaysHolder.value = rasterOverlayMap;
                }

                @Override
                public void end()
                {
                    layerDefinitions = layerMapHolder.value;
                    layerMapHolder.value = null;
                }
            });

            parseLayers(layerSection, layerMapHolder, layerOverlaysHolder, basicFactory);
            parseMultiLayers(layerSection, layerMapHolder, layerOverlaysHolder);
        }

        /**
         * Each Layer element gets a fresh instance from the factory, and every child listener
         * writes into that instance, so those children are expected only inside a Layer. On the
         * Layer's end the instance is stored under its LayerID. A repeated ID replaces the earlier
         * entry, and a missing LayerID stores it under null.
         */
        private void parseLayers(final Element livesectionLayer, final Holder<Map<String, Layer>> layerMapHolder,
                final Holder<Map<String, Set<String>>> layerOverlaysHolder, final LayerFactory factory)
        {
            final Element layerSection = livesectionLayer.getChild("Layer");
            final Holder<Layer> layerHolder = new Holder<Layer>();
            final Holder<String> layerIdHolder = new Holder<String>();

            layerSection.setElementListener(new ElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    layerHolder.value = factory.newInstance();
                }

                @Override
                public void end()
                {
                    layerMapHolder.value.put(layerIdHolder.value, layerHolder.value);
                    layerHolder.value = null;
                    layerIdHolder.value = null;
                }
            });

            layerSection.getChild("LayerID").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerIdHolder.value = value;
                    // The data source is looked up by the same ID and may be null if the
                    // configuration has no data source with that ID.
                    layerHolder.value.setDataSource(dataContext.getLayerConfig().getDataSources().get(value));
                }
            });

            layerSection.getChild("Name").setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    for (String tag : XmlConfigParser.NAME_ATTRIBUTES)
                    {
                        layerHolder.value.setName(tag, uiSettings.getValue("", tag));
                    }
                }

                @Override
                public void end(String group)
                {
                    // Names are taken from the attributes in start().
                }
            });

            layerSection.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {

                }

                @Override
                public void end(String interval)
                {
                    // For example, "300" becomes 300 seconds; 0 is passed as the fallback for text
                    // that cannot be parsed.
                    layerHolder.value.setPollingInterval(new PollingInterval(IntervalUnit.SEC, ValueParser.parseInt(interval, 0)));
                }
            });

            layerSection.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setShowLegend(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("ShowLoop").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setShowLoop(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("LegendFileName").setTextElementListener(new TextElementListener()
            {
                private String units;

                @Override
                public void start(Attributes uiSettings)
                {
                    // The units attribute is captured at the element's start and paired with the
                    // file name at its end. It is then reset so the next LegendFileName does not
                    // inherit it.
                    units = uiSettings.getValue("", "units");
                }

                @Override
                public void end(String value)
                {
                    layerHolder.value.setLegendFileName(units, value);
                    units = null;
                }
            });

            layerSection.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setUnitDependent(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("Transparency").setTextElementListener(new TextElementListener()
            {
                private TransparencyUnit transparencyUnit;

                @Override
                public void start(Attributes uiSettings)
                {
                    // The unit is taken from the units attribute and combined in end() with the
                    // integer text, which falls back to 0.
                    transparencyUnit = TransparencyUnit.fromName(uiSettings.getValue("", "units"));
                }

                @Override
                public void end(String value)
                {
                    DrawableFilter filter = new DrawableFilter(transparencyUnit, ValueParser.parseInt(value, 0));
                    layerHolder.value.setTransparency(filter);
                    transparencyUnit = null;
                }
            });

            layerSection.getChild("BumpMapping").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setBumpMapping(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("WarningText").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setWarningText(value);
                }
            });

            layerSection.getChild("LogoName").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    // The text is converted to a resource name and resolved to a drawable ID, with
                    // -1 passed as the fallback when no drawable matches.
                    final String logoFileName = ResourceUtils.getResourceName(value);
                    final int logoId = ResourceUtils.getDrawableId(logoFileName, context, -1);
                    layerHolder.value.setLogoId(logoId);
                }
            });

            // Shares the same Layer element and holders, so any overlay IDs found are recorded
            // against the current layer in whichever map the section pointed the holder at.
            new OverlaysParser(this, layerOverlaysHolder, layerHolder).parse(layerSection);
        }

        /**
         * Writes static fields, so the limits apply to every manager and persist until another
         * configuration sets them. The fallbacks passed are 12 for WIFI and 5 for CELL, and
         * getLoopingLimits reads these fields.
         */
        private void parseLoopingRestrictions(final Element section)
        {
            final Element loopingRestrictions = section.getChild("LoopingRestrictions");
            loopingRestrictions.getChild("WIFI").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    LoopingLimits.wifiLimit = ValueParser.parseInt(value, 12);
                }
            });
            loopingRestrictions.getChild("CELL").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    LoopingLimits.mobileLimit = ValueParser.parseInt(value, 5);
                }
            });
        }

        /**
         * Each MultiLayer builds a CompositeLayer. Its nested Layer children are parsed by
         * parseLayers into a separate LayerMap, and on the MultiLayer's end they become its
         * sublayers. The composite is then stored in the outer map under its data source ID.
         */
        private void parseMultiLayers(final Element section, final Holder<Map<String, Layer>> layerMapHolder,
                final Holder<Map<String, Set<String>>> layerOverlaysHolder)
        {
            final Element layerSection = section.getChild("MultiLayer");
            final Holder<CompositeLayer> layerHolder = new Holder<CompositeLayer>();
            final Holder<Map<String, Layer>> layersHolder = new Holder<Map<String, Layer>>();

            layerSection.setElementListener(new ElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    layerHolder.value = new CompositeLayer();
                    layersHolder.value = new LayerMap();
                }

                @Override
                public void end()
                {
                    // The sublayers are copied into a LinkedHashSet in whatever order the
                    // LayerMap's values() yields.
                    layerHolder.value.setLayerSet(new LinkedHashSet<Layer>(layersHolder.value.values()));
                    layerMapHolder.value.put(layerHolder.value.getDataSource().getId(), layerHolder.value);
                    layerHolder.value = null;
                    layersHolder.value = null;
                }
            });

            layerSection.getChild("Name").setTextElementListener(new TextElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    for (String tag : XmlConfigParser.NAME_ATTRIBUTES)
                    {
                        layerHolder.value.setName(tag, uiSettings.getValue("", tag));
                    }
                }

                @Override
                public void end(String group)
                {
                    // Names are taken from the attributes in start().
                }
            });

            // This listener handles only the MultiLayer's own LayerID. The nested Layer's LayerID
            // is a different element path, and its listener is registered by parseLayers.
            final Element layerIdElement = layerSection.getChild("LayerID");
            layerIdElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    final Map<String, LayerDataSource> nested = dataContext.getLayerConfig().getDataSources();
                    LayerDataSource nestedDataSource = nested.get(value);
                    // An ID not found in the configuration still gets a data source carrying that
                    // ID, so the composite always has a key when it is stored on end.
                    if (nestedDataSource == null)
                    {
                        nestedDataSource = new LayerDataSource();
                        nestedDataSource.setId(value);
                    }
                    layerHolder.value.setDataSource(nestedDataSource);
                }
            });

            layerSection.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setShowLegend(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("LegendFileName").setTextElementListener(new TextElementListener()
            {
                private String units;

                @Override
                public void start(Attributes uiSettings)
                {
                    units = uiSettings.getValue("", "units");
                }

                @Override
                public void end(String value)
                {
                    layerHolder.value.setLegendFileName(units, value);
                    units = null;
                }
            });

            layerSection.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    layerHolder.value.setUnitDependent(ValueParser.parseBoolean(value));
                }
            });

            layerSection.getChild("LogoName").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    final String logoFileName = ResourceUtils.getResourceName(value);
                    final int logoId = ResourceUtils.getDrawableId(logoFileName, context, -1);
                    layerHolder.value.setLogoId(logoId);
                }
            });

            // Nested layers use BasicLayerFactory and share the definitions' overlay holder, so
            // their overlay IDs go into the same raster overlay map.
            parseLayers(layerSection, layersHolder, layerOverlaysHolder, basicFactory);
        }

        /**
         * When the section starts, the IDs for this index are replaced with a new ordered set.
         * Each LayerID is then appended, and a repeated ID is kept once.
         */
        protected final void parseRasterLayers(final Element section, final int layerSetIndex)
        {
            section.setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    rasterLayerIds.put(layerSetIndex, new LinkedHashSet<String>());
                }
            });
            section.getChild("LayerID").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    rasterLayerIds.get(layerSetIndex).add(value);
                }
            });
        }

        /**
         * The IDs may name either overlays or layers. selectActiveLayer tells them apart later in
         * initLayers.
         */
        protected final void parseDefaultActiveLayers(Element section, final int layerSet)
        {
            section.setElementListener(new ElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    defaultActiveIds = new LinkedHashSet<String>();
                }

                @Override
                public void end()
                {
                    activeLayerIds.put(layerSet, defaultActiveIds);
                }
            });

            section.getChild("LayerID").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    defaultActiveIds.add(value);
                }
            });
        }

        /**
         * A new settings object is created when the section starts, so a second section discards
         * the first. Radius and speed are parsed as floats with -1 as the fallback and truncated
         * to int, so "2.9" becomes 2. Opaqueness keeps the float value, also falling back to -1.
         */
        private void parseLocalRadarSettings(Element section)
        {
            Element localRadarSection = section.getChild("LocalRadarSettings");
            localRadarSection.setStartElementListener(new StartElementListener()
            {
                @Override
                public void start(Attributes uiSettings)
                {
                    localRadarSettings = new LocalRadarSettings();
                }
            });
            localRadarSection.getChild("LayerID").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.layerId = value;
                }
            });
            localRadarSection.getChild("Latitude").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.latitude = ValueParser.parseDouble(value, 0.0);
                }
            });
            localRadarSection.getChild("Longitude").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.longitude = ValueParser.parseDouble(value, 0.0);
                }
            });
            localRadarSection.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.radius = new SweepArmLength(SweepArmLengthUnit.MILES, (int) ValueParser.parseFloat(
                            value, -1));
                }
            });
            localRadarSection.getChild("SpeedSeconds").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.speed = new SweepArmSpeed(SweepArmSpeedUnit.SECONDS, (int) ValueParser.parseFloat(
                            value, -1));
                }
            });
            localRadarSection.getChild("Opaqueness").setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String value)
                {
                    localRadarSettings.opaqueness = ValueParser.parseFloat(value, -1);
                }
            });
        }

        /**
         * Only listeners are registered here. SAX invokes them in document order, not in this
         * registration order. Both raster IDs and default-active IDs are bound to set index 1,
         * which is also the fallback index in selectActiveLayer.
         */
        @Override
        protected void parseSections(final Element section)
        {
            parseLocalRadarSettings(section);
            parseLayerDefinitions(section);
            parseBasemapLayers(section);
            parseLoopingRestrictions(section);
            final Element rasterLayerSection = section.getChild("RasterLayersWeather");
            parseRasterLayers(rasterLayerSection, 1);
            final Element defaultLayerSection = section.getChild("DefaultActiveLayersWeather");
            parseDefaultActiveLayers(defaultLayerSection, 1);
            parseLayerNameOverrides(section);
        }
    }

    /**
     * The cache behind getLayer, keyed by the (layer ID, basemap ID) pair. Every put is logged at
     * debug level before it is stored.
     */
    private static class LoggingLayerMap extends HashMap<Pair<String, String>, Layer>
    {
        private static final long serialVersionUID = 3897999731918840385L;
        private static final String TAG = LoggingLayerMap.class.getSimpleName();

        @Override
        public Layer put(Pair<String, String> key, Layer value)
        {
            StringBuilder text = new StringBuilder();
            // A null key is appended as the text "null" by StringBuilder.append(Object).
            text.append("put :: ").append("key = ").append(key == null ? key : "[" + key.first + ", " + key.second + "]");
            text.append(", layer = ").append(value);
            Logger.debug(TAG, text.toString());
            return super.put(key, value);
        }
    }

    private final MapDataContext dataContext;
    /**
     * Holds the instances that getLayer returns: either a merged composite or the single layer or
     * basemap, keyed by layerPairKey.
     */
    private final LoggingLayerMap layerCache = new LoggingLayerMap();
    /**
     * A single builder shared by updateConfig, addListener and notifyLayerUpdated. The builder is
     * mutated and built while the updateListeners lock is held.
     */
    private final LayerConfigBuilder configBuilder = new DefaultLayerConfigBuilder();
    /**
     * Every definition parsed from LayerDefinitions, keyed by LayerID, including unavailable ones.
     * selectActiveLayer picks defaultLayer from this map.
     */
    private Map<String, Layer> layerDefinitions;
    private Set<Layer> basemapLayerSet;
    private final Set<LayerUpdateListener> updateListeners = new LinkedHashSet<LayerUpdateListener>();
    /**
     * Holds only the raster layers that passed isLayerAvailable in initLayers. getLayerMap and
     * isInitialized read it.
     */
    private final LayerMap rasterLayers = new LayerMap();
    private final LayerMap basemapLayers = new LayerMap();
    private final Set<Layer> unavailableRasterLayers = new LinkedHashSet<Layer>();
    private final Set<Layer> unavailableBasemapLayers = new LinkedHashSet<Layer>();
    private final String layerKey;
    private final String basemapKey;
    private final String timeDirectionKey;
    private final String animationTypeKey;
    private final String sweepArmStyleKey;
    /**
     * Default-active IDs keyed by layer set index, written by the parser when a
     * DefaultActiveLayers section ends.
     */
    private final SparseArray<Set<String>> activeLayerIds = new SparseArray<Set<String>>();
    private SparseArray<Set<Layer>> layerSetsByIndex;
    /**
     * Set by selectActiveLayer and applied by initialize() only when no layer selection was stored
     * yet.
     */
    private Layer defaultLayer;
    private Set<GeoOverlay> defaultOverlays;
    private boolean enabled = true;
    /**
     * Data-provider layer IDs for each provider type, accumulated by initLayers for every
     * available layer across all time directions.
     */
    private final Map<DataProviderType, Set<String>> dataProviderLayerIds = new EnumMap<DataProviderType, Set<String>>(DataProviderType.class);

    /**
     * Preference keys are resolved once from string resources; all later reads and writes of the
     * selection use these keys.
     */
    WeatherLayerManager(Context context, ServiceLocator serviceLocator, MapDataContext dataContext,
            SharedPreferences preferences)
    {
        super(context, serviceLocator, preferences);
        this.dataContext = dataContext;
        this.layerKey = context.getString(StringRes.pref_key_current_layer);
        this.basemapKey = context.getString(StringRes.pref_key_basemap_layer);
        this.timeDirectionKey = context.getString(StringRes.pref_key_time_direction);
        this.animationTypeKey = context.getString(StringRes.pref_key_animation_type);
        this.sweepArmStyleKey = context.getString(StringRes.pref_key_sweep_arm_style);
    }

    /**
     * A missing side becomes "", so layer-only and basemap-only keys stay distinct by position.
     * For example, layer "radar" with no basemap gives ("radar", "").
     */
    private Pair<String, String> layerPairKey(Layer layer, Layer basemap)
    {
        String layerKey = layer == null ? "" : layer.getCacheKey().getId();
        String basemapKey = basemap != null ? basemap.getCacheKey().getId() : "";
        return Pair.create(layerKey, basemapKey);
    }

    /**
     * A layer without overlays counts as available. Otherwise the check stops at the first overlay
     * the overlay manager reports unavailable.
     */
    private boolean areOverlaysAvailable(Layer layer)
    {
        if (!layer.hasOverlays()) { return true; }

        Set<GeoOverlay> overlays = layer.getOverlays();
        for (GeoOverlay overlay : overlays)
        {
            OverlayManager overlayManager = serviceLocator.get(OverlayManager.class);
            if (!overlayManager.isAvailable(overlay))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A layer also needs a non-null cache-key ID, since that ID keys the layer maps, preferences
     * and layerCache.
     */
    private boolean isLayerAvailable(Layer layer)
    {
        return layer.getCacheKey().getId() != null && areOverlaysAvailable(layer);
    }

    /**
     * Empty hook called at the end of setPrimaryLayer with the newly selected layer.
     */
    protected void onLayerChanged(Layer layer)
    {

    }

    /**
     * Resolves the stored primary layer and basemap, and each lookup may write preferences or
     * toggle overlays. When both exist the result is a composite merged once per ID pair and
     * cached. With only one of them, the first instance seen for that key is cached and returned
     * on every later call. Transparency is synchronized before returning.
     */
    @Override
    public Layer getLayer()
    {
        Layer layer = getPrimaryLayer();
        Layer basemap = getBasemapLayer();
        Pair<String, String> key = layerPairKey(layer, basemap);
        if (layer != null && basemap != null)
        {
            CompositeLayer composite = (CompositeLayer) layerCache.get(key);
            if (composite == null)
            {
                // merge can return null. Nothing is cached then, and null is returned, because
                // syncTransparency ignores null.
                CompositeLayer compositeLayer = CompositeLayer.merge(layer, basemap);
                if (compositeLayer != null)
                {
                    compositeLayer.initialize();
                    layerCache.put(key, compositeLayer);
                    composite = compositeLayer;
                }
            }
            syncTransparency(composite);
            return composite;
        }
        if (layer != null)
        {
            Layer cached = layerCache.get(key);
            if (cached == null)
            {
                layerCache.put(key, layer);
            }
            else
            {
                layer = cached;
            }
            syncTransparency(layer);
            return layer;
        }
        if (basemap != null)
        {
            Layer cached = layerCache.get(key);
            if (cached == null)
            {
                layerCache.put(key, basemap);
            }
            else
            {
                basemap = cached;
            }
            syncTransparency(basemap);
            return basemap;
        }
        return null;
    }

    @Override
    public void refresh()
    {
        notifyLayerUpdated();
    }

    /**
     * Holding the lock keeps a config rebuild and its dispatch from interleaving with addListener
     * or removeListener. Every listener receives the same LayerConfig instance, and listeners run
     * while the lock is held.
     */
    private void notifyLayerUpdated()
    {
        synchronized (updateListeners)
        {
            updateConfig();
            final LayerConfig layerConfig = configBuilder.build();
            for (LayerUpdateListener updateListener : updateListeners)
            {
                updateListener.onLayerUpdated(layerConfig);
            }
        }
    }

    /**
     * IDs come from the given set index or, when it has none, from index 1. Each ID is tried first
     * as an overlay and otherwise as a layer, and a later matching layer ID replaces an earlier
     * one. For example, ["radar", "roads"] where roads is an overlay gives defaultOverlays {roads}
     * and defaultLayer radar.
     */
    private void selectActiveLayer(final Map<String, Layer> layerMap, final OverlayMap globalOverlays,
            final int layerSet)
    {
        Set<String> activeIds = activeLayerIds.get(layerSet, activeLayerIds.get(1));
        if (activeIds != null && !activeIds.isEmpty())
        {
            defaultOverlays = new HashSet<GeoOverlay>();
            for (String id : activeIds)
            {
                if (globalOverlays.containsKey(id))
                {
                    defaultOverlays.add(globalOverlays.get(id));
                }
                else if (layerMap.containsKey(id))
                {
                    defaultLayer = layerMap.get(id);
                }
            }
        }
    }

    /**
     * On the first call, with nothing stored (-1), the given layer's transparency value is saved.
     * Later, if a layer's value differs from the stored one, the stored value is pushed to every
     * raster layer. For example, with 40 stored and a layer at 70, all raster layers are set to
     * 40.
     */
    private void syncTransparency(Layer layer)
    {
        if (layer == null) { return; }
        final int sivLayerId = preferences.getInt("[layer_transparency]layer_id_", -1);
        final int layerId = layer.getTransparency().getValue();
        if (-1 == sivLayerId)
        {
            preferences.edit().putInt("[layer_transparency]layer_id_", layerId).apply();
        }
        else if (layerId != sivLayerId)
        {
            for (Layer siblings : getLayerMap().values())
            {
                if (siblings != null && siblings.getTransparency() != null)
                {
                    siblings.getTransparency().setValue(sivLayerId);
                }
            }
        }
    }

    /**
     * Used for both the primary and basemap keys. The previous layer's overlays are switched off,
     * the new layer's ID is persisted (null when there is no layer), and then the new layer's
     * overlays are switched on.
     */
    private void switchLayer(Layer previousLayer, Layer newLayer, String layerKey)
    {
        if (previousLayer != null && previousLayer.hasOverlays())
        {
            for (GeoOverlay overlay : previousLayer.getOverlays())
            {
                OverlayManager overlayManager = serviceLocator.get(OverlayManager.class);
                overlayManager.updateOverlay(overlay, false, null);
            }
        }
        String key = newLayer == null ? null : newLayer.getCacheKey().getId();
        preferences.edit().putString(layerKey, key).apply();
        if (newLayer != null && newLayer.hasOverlays())
        {
            for (GeoOverlay overlay : newLayer.getOverlays())
            {
                OverlayManager overlayManager = serviceLocator.get(OverlayManager.class);
                overlayManager.updateOverlay(overlay, true, null);
            }
        }
    }

    /**
     * The sweep arm style is only passed for a layer that has a sweep arm; otherwise it is cleared
     * to null. getLayer may itself update preferences while resolving the selection.
     */
    private void updateConfig()
    {
        Layer currentLayer = getLayer();
        configBuilder.setLayer(currentLayer).setDisplayMode(getAnimationType()).setTimeKeyResolver(getTimeDirection());
        configBuilder.setSweepArmStyle((currentLayer == null || !currentLayer.hasSweepArm()) ? null : getSweepArmStyle());
    }

    /**
     * Only a newly added listener receives an immediate config; adding the same listener again
     * does nothing.
     */
    @Override
    public void addListener(LayerUpdateListener updateListener)
    {
        synchronized (updateListeners)
        {
            if (updateListeners.add(updateListener))
            {
                updateConfig();
                updateListener.onLayerUpdated(configBuilder.build());
            }
        }
    }

    @Override
    public Set<String> getKeys(DataProviderType type)
    {
        // Returns null for a provider type that no available layer registered.
        return dataProviderLayerIds.get(type);
    }

    @Override
    public XmlElementHandler createHandler()
    {
        // Each call returns a new parser. Its collections are per parser, but finish() and the
        // section listeners write into this manager's fields.
        return new LayerConfigParser();
    }

    @Override
    public void setLoopingOnRecreate(boolean isLoopingEnable)
    {
        preferences.edit().putBoolean("param_enable_map_looping_on_recreate", isLoopingEnable).apply();
    }

    /**
     * A stored ID is passed through LayerNameAliases and rewritten when the alias maps it to a
     * different name. Defaults apply only when nothing was stored: "NONE" is written first, so
     * setPrimaryLayer sees no previous layer, and then the default overlays are switched on. This
     * relies on initLayers having set defaultLayer and defaultOverlays.
     */
    @Override
    public void initialize()
    {
        String selectedId = preferences.getString(layerKey, null);
        if (!TextUtils.isEmpty(selectedId))
        {
            String tmpId = LayerNameAliases.resolveName(selectedId);
            if (!selectedId.equals(tmpId))
            {
                preferences.edit().putString(layerKey, tmpId).apply();
            }
        }
        boolean hasCorrectLayer = true;
        // Only a missing value triggers defaults. An empty string stored under the key skips both
        // alias resolution and default selection.
        if (selectedId == null)
        {
            preferences.edit().putString(layerKey, "NONE").apply();
            hasCorrectLayer = false;
        }
        if (!hasCorrectLayer)
        {
            if (null != defaultLayer)
            {
                setPrimaryLayer(defaultLayer);
            }
            if (defaultOverlays != null && !defaultOverlays.isEmpty())
            {
                OverlayManager overlayManager = serviceLocator.get(OverlayManager.class);
                for (GeoOverlay geoOverlay : defaultOverlays)
                {
                    overlayManager.updateOverlay(geoOverlay, true, null);
                }
            }
        }
    }

    /**
     * newLayer must be non-null, since its name is read first. FUTURE falls back to PAST when the
     * layer cannot show it. The animation reset is checked against the layer that is still
     * current, because switchLayer runs afterwards. The time and animation setters can each notify
     * listeners, so one call may notify more than once.
     */
    @Override
    public void setPrimaryLayer(final Layer newLayer)
    {
        Logger.debug(TAG, "setPrimaryLayer " + newLayer.getName(context));
        if (!newLayer.supportsFuture() && TimeDirection.FUTURE == getTimeDirection())
        {
            setTimeDirection(TimeDirection.PAST);
        }
        setAnimationType(AnimationType.STATIC);
        Layer previousLayer = getPrimaryLayer();
        switchLayer(previousLayer, newLayer, layerKey);
        notifyLayerUpdated();
        onLayerChanged(newLayer);
    }

    @Override
    public boolean isPastFutureLooping()
    {
        return serviceLocator.get(FeatureSetting.class).isEnabled("PastFutureLooping");
    }

    /**
     * "NONE" means no layer. Otherwise the fallback is the first raster layer whose data source ID
     * is not "NONE", so the placeholder is skipped. A stored ID present in the map wins. Failing
     * that, a layer whose legacy ID matches has its current ID written back. With no match, the
     * fallback is persisted through switchLayer, which also turns its overlays on.
     */
    @Override
    public Layer getPrimaryLayer()
    {
        String firstActiveLayerKey = preferences.getString(layerKey, null);
        if ("NONE".equals(firstActiveLayerKey)) { return null; }
        Layer firstLayer = null;
        boolean firstLayerFound = false;
        for (Layer l : getLayerMap().values())
        {
            firstLayer = l;
            if ("NONE".equals(l.getDataSource().getId())) continue;
            firstLayerFound = true;
            break;
        }
        Layer selected = firstLayerFound ? firstLayer : null;
        if (firstActiveLayerKey != null && getLayerMap().containsKey(firstActiveLayerKey))
        {
            selected = getLayerMap().get(firstActiveLayerKey);
        }
        else
        {
            boolean foundFixedId = false;
            for (Layer layer : getLayerMap().values())
            {
                final CacheKey layerKey = layer.getCacheKey();
                // For example, with "oldRadar" stored as the legacy ID of a layer whose ID is
                // "radar_v2", the preference becomes "radar_v2". A null stored value never
                // matches, because equals(null) is false.
                if (layerKey.getLegacyId().equals(firstActiveLayerKey))
                {
                    preferences.edit().putString(this.layerKey, layerKey.getId()).apply();
                    selected = layer;
                    foundFixedId = true;
                    break;
                }
            }
            if (!foundFixedId)
            {
                switchLayer(null, selected, layerKey);
            }
        }
        return selected;
    }

    @Override
    public LayerMap getLayerMap()
    {
        return rasterLayers;
    }

    /**
     * Returns null when nothing or "NONE" is stored. A stored ID that is not among the available
     * basemaps is replaced by the first basemap flagged default, which is persisted and has its
     * overlays turned on; with no default flagged, null is returned.
     */
    public Layer getBasemapLayer()
    {
        String basemapId = preferences.getString(basemapKey, null);
        if (basemapId == null || "NONE".equals(basemapId)) { return null; }
        Layer basemap = null;
        if (basemapLayers == null || !basemapLayers.containsKey(basemapId))
        {
            for (Layer layer : basemapLayers.values())
            {
                if (layer.isDefault())
                {
                    basemap = layer;
                    switchLayer(null, layer, basemapKey);
                    break;
                }
            }
        }
        else
        {
            basemap = basemapLayers.get(basemapId);
        }
        return basemap;
    }

    /**
     * An absent or empty value is stored as PAST. A stored name that is not a TimeDirection
     * constant makes valueOf throw IllegalArgumentException.
     */
    public TimeDirection getTimeDirection()
    {
        String timeDirectionBaseName = preferences.getString(timeDirectionKey, null);
        TimeDirection timeDirection;
        if (TextUtils.isEmpty(timeDirectionBaseName))
        {
            timeDirection = TimeDirection.PAST;
            preferences.edit().putString(timeDirectionKey, timeDirection.name()).apply();
        }
        else
        {
            timeDirection = TimeDirection.valueOf(timeDirectionBaseName);
        }
        return timeDirection;
    }

    @Override
    public AnimationType getAnimationType()
    {
        // The local variable holds the stored value and shadows the key field, so the field is
        // reached through this.
        String animationTypeKey = preferences.getString(this.animationTypeKey, null);
        AnimationType animationType;
        if (TextUtils.isEmpty(animationTypeKey))
        {
            // animation type preference not present
            animationType = AnimationType.STATIC;
            putPreference(this.animationTypeKey, animationType.name());
        }
        else
        {
            animationType = AnimationType.valueOf(animationTypeKey);
        }
        return animationType;
    }

    /**
     * The type is stored and listeners notified only when it is non-null and applicable to the
     * current layer; otherwise the call has no effect.
     */
    @Override
    public void setAnimationType(AnimationType animationType)
    {
        if (animationType != null && animationType.isApplicable(getLayer()))
        {
            putPreference(animationTypeKey, animationType.name());
            notifyLayerUpdated();
        }
    }

    /**
     * Listeners are notified only when the direction applies to the current layer and differs from
     * the stored name, so repeating the current value costs nothing.
     */
    public void setTimeDirection(TimeDirection timeDirection)
    {
        if (timeDirection != null)
        {
            if (timeDirection.isApplicable(getLayer(), this))
            {
                if (!preferences.getString(timeDirectionKey, "").equals(timeDirection.name()))
                {
                    putPreference(timeDirectionKey, timeDirection.name());
                    notifyLayerUpdated();
                }
            }
        }
    }

    @Override
    public int getLoopingLimits()
    {
        // Mobile networks use the CELL limit. Every other network type, including none, uses the
        // WIFI limit. Both come from static fields that the parser may have overwritten.
        final NetworkType type = NetworkUtils.getNetworkType(context);
        switch (type)
        {
        case WIFI:
            return LoopingLimits.wifiLimit;
        case MOBILE:
            return LoopingLimits.mobileLimit;
        default:
            return LoopingLimits.wifiLimit;
        }
    }

    public SweepArmStyle getSweepArmStyle()
    {
        // An absent preference falls back to the NONE style name before conversion.
        String sweepArmStyleBaseName = preferences.getString(sweepArmStyleKey, SweepArmStyle.NONE.name());
        SweepArmStyle sweepArmStyle = SweepArmStyle.fromString(sweepArmStyleBaseName);
        return sweepArmStyle;
    }

    /**
     * Requires finish() to have filled layerSetsByIndex and basemapLayerSet. Available raster
     * layers of set id and all available basemaps are added to the live maps, and their
     * data-provider IDs are registered for every time direction. Unavailable ones are only
     * recorded. Calling this again with another id adds to the same maps.
     */
    void initLayers(int id)
    {
        if (layerSetsByIndex != null && layerSetsByIndex.size() != 0)
        {
            Set<Layer> set = layerSetsByIndex.get(id);
            if (set != null)
            {
                for (Layer layer : set)
                {
                    if (!isLayerAvailable(layer))
                    {
                        unavailableRasterLayers.add(layer);
                    }
                    else
                    {
                        rasterLayers.putLayer(layer);
                        for (TimeDirection dir : TimeDirection.values())
                        {
                            final CacheKey cacheKey = layer.getCacheKey();
                            cacheKey.addDataProviderLayerIds(dataProviderLayerIds, dir);
                        }
                    }
                }
            }
        }
        if (basemapLayerSet != null)
        {
            for (Layer layer : basemapLayerSet)
            {
                if (!isLayerAvailable(layer))
                {
                    unavailableBasemapLayers.add(layer);
                }
                else
                {
                    basemapLayers.putLayer(layer);
                    for (TimeDirection dir : TimeDirection.values())
                    {
                        final CacheKey cacheKey = layer.getCacheKey();
                        cacheKey.addDataProviderLayerIds(dataProviderLayerIds, dir);
                    }
                }
            }
        }

        Logger.debug(TAG, "initRasterLayers :: configuredDataProviderLayerIDs = " + dataProviderLayerIds);
        // Pick the default layer and overlays for this layer set.
        final MapOverlaySettings overlayManager = (MapOverlaySettings) serviceLocator
                .get(OverlayManager.class);
        // Runs after the maps are filled, so defaults reflect this set index, falling back to
        // index 1's IDs.
        selectActiveLayer(layerDefinitions, overlayManager.getDefinitions(), id);
    }

    @Override
    public void removeListener(LayerUpdateListener updateListener)
    {
        synchronized (updateListeners)
        {
            updateListeners.remove(updateListener);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        enabled = isEnabled;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean isInitialized()
    {
        // True once initLayers has added at least one available raster layer, including the "none"
        // placeholder if it passed the check.
        return !rasterLayers.isEmpty();
    }

    @Override
    public int getLayerAlpha()
    {
        Layer layer = getLayer();
        // With no current layer the result is fully opaque, 255. Otherwise the filter's unit
        // converts its value to an alpha.
        return layer == null ? 255 : layer.getTransparencyFilter().getUnit().toAlpha(layer.getTransparencyFilter().getValue());
    }

    @Override
    public void removeLayer(Layer layer)
    {
        if (layer != null)
        {
            // Only the live raster map changes. Cached entries in layerCache and the parsed
            // definitions still hold the layer.
            rasterLayers.remove(layer.getLayerId());
        }
    }

    @Override
    public boolean isLoopingOnRecreate()
    {
        // Defaults to false until setLoopingOnRecreate has stored a value under the same literal
        // key.
        return preferences.getBoolean("param_enable_map_looping_on_recreate", false);
    }
}
