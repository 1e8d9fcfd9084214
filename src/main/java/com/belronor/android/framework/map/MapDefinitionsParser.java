/*
 * Wires android.sax listeners that turn the layer and overlay definition sections of an XML
 * document into maps handed to MasterSettings. Each section creates a fresh HashMap on start. Each
 * Layer or Overlay child creates one object keyed by its id attribute, and the nested DataProvider
 * and Parameters elements fill that object. On section end the map is passed to settings and the
 * holder is cleared. Holders carry the object being built between callbacks, so child listeners
 * rely on their parent's start having run first.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;

import core.ParameterMap;
import app.map.style.ProviderInfo;
import util.Holder;
import app.weather.overlay.LayerDataSource;

class MapDefinitionsParser extends XmlConfigParser<String> {

    private final MasterSettings settings;

    public MapDefinitionsParser(final MasterSettings settings) {
        this.settings = settings;
    }

    /**
     * Listeners fire only along the path
     * WSILayerDefinitions/Layer/DataProvider/Parameters/Parameter. A parent's start therefore
     * always runs before its children's callbacks, so current.value and map.value are set whenever
     * they are used.
     */
    private void parseLayers(final Element wsiLayerDefinitions,
                             final Holder<Map<String, LayerDataSource>> layers) {
        final Element layer = wsiLayerDefinitions.getChild("Layer");
        final Holder<LayerDataSource> current = new Holder<LayerDataSource>();
        layer.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes attrs) {
                current.value = new LayerDataSource();
                current.value.setId(attrs.getValue("", "id"));
            }

            @Override
            public void end() {
                // A later Layer with the same id replaces the earlier one in the HashMap, and a
                // missing id attribute gives a null key.
                layers.value.put(current.value.getId(), current.value);
                current.value = null;
            }
        });

        final Element dataProvider = layer.getChild("DataProvider");
        dataProvider.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes attrs) {
                final DataProviderType type = DataProviderType.fromString(attrs.getValue("", "type"));
                // When fromString returns UNKNOWN, the layer's data provider is left unset instead
                // of the parse failing.
                if (DataProviderType.UNKNOWN != type) {
                    current.value.setDataProvider(type.getLayerProvider());
                }
            }

            @Override
            public void end() {
            }
        });

        final Element parameters = dataProvider.getChild("Parameters");
        final Holder<ParameterMap> map = new Holder<ParameterMap>();
        parameters.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                map.value = new ParameterMap();
            }

            @Override
            public void end() {
                // The layer stores its parameter map when the element closes; the overlay branch
                // stores its map through setNames instead.
                current.value.setParameters(map.value);
                map.value = null;
            }
        });

        final Element parameter = parameters.getChild("Parameter");
        parameter.setTextElementListener(new TextElementListener() {

            // Name taken from the start tag and kept until the matching end delivers the text
            // body.
            private String name;

            @Override
            public void start(Attributes attrs) {
                name = attrs.getValue("", "name");
            }

            @Override
            public void end(String body) {
                // Empty or missing text is passed as null, so <Parameter name="x"/> records x with
                // a null value.
                map.value.put(name, TextUtils.isEmpty(body) ? null : body);
                name = null;
            }
        });
    }

    /**
     * The map exists only between the section's start and end, so settings receive one fresh map
     * per WSILayerDefinitions element.
     */
    private void parseWsiLayerDefinitions(final Element master) {
        final Element wsiLayerDefinitions = master.getChild("WSILayerDefinitions");
        final Holder<Map<String, LayerDataSource>> layers =
                new Holder<Map<String, LayerDataSource>>();
        wsiLayerDefinitions.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                layers.value = new HashMap<String, LayerDataSource>();
            }

            @Override
            public void end() {
                settings.setLayerDefinitions(layers.value);
                layers.value = null;
            }
        });
        parseLayers(wsiLayerDefinitions, layers);
    }

    /**
     * Same structure as the layer branch, but builds ProviderInfo objects keyed through setKey and
     * resolves the provider with getOverlayProvider.
     */
    private void parseOverlays(final Element wsiOverlayDefinitions,
                               final Holder<Map<String, ProviderInfo>> overlays) {
        final Element overlay = wsiOverlayDefinitions.getChild("Overlay");
        final Holder<ProviderInfo> current = new Holder<ProviderInfo>();
        overlay.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes attrs) {
                current.value = new ProviderInfo();
                current.value.setKey(attrs.getValue("", "id"));
            }

            @Override
            public void end() {
                overlays.value.put(current.value.getKey(), current.value);
                current.value = null;
            }
        });

        final Element dataProvider = overlay.getChild("DataProvider");
        dataProvider.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                final DataProviderType type =
                        DataProviderType.fromString(attrs.getValue("", "type"));
                if (DataProviderType.UNKNOWN != type) {
                    current.value.setDataProvider(type.getOverlayProvider());
                }
            }

            @Override
            public void end() {
            }
        });

        final Element parameters = dataProvider.getChild("Parameters");
        final Holder<ParameterMap> map = new Holder<ParameterMap>();
        parameters.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                map.value = new ParameterMap();
            }

            @Override
            public void end() {
                current.value.setNames(map.value);
                map.value = null;
            }
        });

        final Element parameter = parameters.getChild("Parameter");
        parameter.setTextElementListener(new TextElementListener() {

            private String name;

            @Override
            public void start(Attributes attrs) {
                name = attrs.getValue("", "name");
            }

            @Override
            public void end(String body) {
                map.value.put(name, TextUtils.isEmpty(body) ? null : body);
                name = null;
            }
        });
    }

    /**
     * The layer and overlay sections have separate holders, so they may appear in either order
     * under the root.
     */
    private void parseOverlayDefinitions(final Element master) {
        final Element wsiOverlayDefinitions = master.getChild("WSIOverlayDefinitions");
        final Holder<Map<String, ProviderInfo>> overlays =
                new Holder<Map<String, ProviderInfo>>();
        wsiOverlayDefinitions.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                overlays.value = new HashMap<String, ProviderInfo>();
            }

            @Override
            public void end() {
                settings.setOverlayDefinitions(overlays.value);
                overlays.value = null;
            }
        });
        parseOverlays(wsiOverlayDefinitions, overlays);
    }

    @Override
    protected void parseRoot(final Element master) {
        parseWsiLayerDefinitions(master);
        parseOverlayDefinitions(master);
    }
}
