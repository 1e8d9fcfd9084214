/*
 * Parses a UTF-8 XML stream with Android SAX, rooted at an element whose name each subclass
 * supplies. Each handler registered before parse attaches its own listeners under the root. Each
 * handler also receives onEvent before parsing, onLoaded after parsing, and the root element's
 * start and end through the listener group.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import app.mapapi.XmlElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

abstract class XmlConfigLoader {

    private final RootElement rootElement;
    private final ElementListenerGroup rootListener;
    private final List<MapEventListener> groups;
    private final List<MapLoadCallback> listeners;

    XmlConfigLoader() {
        groups = new ArrayList<>();
        listeners = new ArrayList<>();
        // getRootName runs during this constructor, before subclass fields are initialised, so it
        // must return a constant.
        rootElement = new RootElement(getRootName());
        rootListener = new ElementListenerGroup();
        rootElement.setElementListener(rootListener);
    }

    private void notifyStart() {
        for (MapLoadCallback listener : listeners) {
            listener.onLoaded();
        }
    }

    private void notifyEnd() {
        for (MapEventListener group : groups) {
            group.onEvent();
        }
    }

    private void addListener(MapLoadCallback listener) {
        listeners.add(listener);
    }

    private void addGroup(MapEventListener listener) {
        groups.add(listener);
    }

    abstract String getRootName();

    void parse(InputStream xml) throws IOException, SAXException {
        notifyEnd();
        Xml.parse(xml, Xml.Encoding.UTF_8, rootElement.getContentHandler());
        notifyStart();
    }

    public void register(XmlElementHandler handler) {
        if (handler != null) {
            handler.handleElement(rootElement);
            // The handler must implement all three listener types. Otherwise a ClassCastException
            // is thrown after handleElement has already attached its listeners.
            addGroup((MapEventListener) handler);
            addListener((MapLoadCallback) handler);
            rootListener.addListener((ElementListener) handler);
        }
    }
}
