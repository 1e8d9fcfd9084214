/*
 * Registers a handler that records the map type for container 1 from the type attribute of the
 * MapTypeWeather element.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

public class MapTypeXmlParser extends XmlConfigParser<String> {

    protected final MapTypeSettings mapTypeSettings;

    MapTypeXmlParser(final MapTypeSettings mapTypeSettings) {
        this.mapTypeSettings = mapTypeSettings;
    }

    @Override
    protected void parseRoot(final Element root) {
        final Element mapTypeWeather = root.getChild("MapTypeWeather");
        bindMapType(mapTypeWeather, 1, MapType.HYBRID);
    }

    protected void bindMapType(final Element container, final int containerId,
            final MapType mapType) {
        // The given type is stored up front, so the container has an entry even when the element
        // is absent, and the listener overwrites it. A MapTypeWeather element without a type
        // attribute stores NORMAL, because MapType.parse maps null to NORMAL.
        this.mapTypeSettings.putMapType(mapType, containerId);
        container.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                MapTypeXmlParser.this.mapTypeSettings.putMapType(MapType.parse(
                        attributes.getValue("", "type")), containerId);
            }
        });
    }
}
