package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;

import org.xml.sax.Attributes;

import app.mapapi.XmlElementHandler;

/**
 * Base of the XML handlers of the settings stores. Binds its listeners on the root element given by
 * {@link XmlConfigLoader#register} (or on the named section of it) and applies what it read after each file.
 *
 * @param <T> kind of the parsed result (informative only)
 */
abstract class XmlConfigParser<T> implements XmlElementHandler, ElementListener, MapEventListener, MapLoadCallback {

    /** Language-code attributes of the &lt;Name&gt;/&lt;Title&gt; elements. */
    static final String[] NAME_ATTRIBUTES = {"en", "es", "fr"};

    /**
     * Same array object as NAME_ATTRIBUTES.
     */
    protected static final String[] Default_PrimaryElements = NAME_ATTRIBUTES;

    /**
     * Cleared by onEvent before each file. Set when the section (or, without a section name, the
     * root) starts.
     */
    private boolean sectionFound;

    @Override
    public void handleElement(final Element element) {
        parse(element);
    }

    void parse(final Element element) {
        final String name = getSectionName();
        // With a section name, every hook binds on that child element, not on the root.
        final Element section = null == name ? element : element.getChild(name);
        if (null != name) {
            // android.sax keeps one listener per element, so a hook that sets its own on the
            // section replaces this one and startElement is no longer called.
            section.setElementListener(new ElementListener() {
                @Override
                public void start(final Attributes attributes) {
                    sectionFound = true;
                    startElement(attributes);
                }

                @Override
                public void end() {
                }
            });
        }
        // Hooks run in this order, all on the same element.
        parseRoot(section);
        parseElement(section);
        registerElements(section);
        parseSections(section);
    }

    /* binding hooks */

    protected void parseRoot(final Element root) {
    }

    protected void parseElement(final Element element) {
    }

    protected void registerElements(final Element element) {
    }

    protected void parseSections(final Element section) {
    }

    /* section hooks */

    protected String getElementName() {
        return null;
    }

    /**
     * Null, the default, means the whole root element is the section.
     */
    protected String getSectionName() {
        return getElementName();
    }

    protected void startElement(final Attributes attributes) {
    }

    /* after-parse hooks */

    public void commit() {
    }

    public void apply() {
    }

    public void onParsingFinished() {
    }

    public void finish() {
    }

    /* XmlConfigLoader callbacks */

    @Override
    public void onEvent() {
        this.sectionFound = false;
    }

    @Override
    public void start(final Attributes attributes) {
        // Without a section name, the root's start counts as finding it.
        if (null == getSectionName()) {
            this.sectionFound = true;
        }
    }

    @Override
    public void end() {
    }

    @Override
    public void onLoaded() {
        // The after-parse hooks run only for files where the section appeared, in the order
        // commit, apply, onParsingFinished, finish.
        if (this.sectionFound) {
            commit();
            apply();
            onParsingFinished();
            finish();
        }
    }
}
