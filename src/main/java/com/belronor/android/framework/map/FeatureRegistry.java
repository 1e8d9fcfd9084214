/*
 * Keeps a table of feature definitions keyed by name and answers whether a named feature is
 * enabled. The table starts empty and is replaced as a whole. createHandler returns a parser for
 * the Features XML element. That parser builds a fresh map from the element's Feature and
 * IAPFeatureGroup children and publishes it through the atomic reference in commit. Until commit
 * runs, readers keep seeing the previous table.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;

import app.mapapi.XmlElementHandler;
import app.map.core.ServiceLocator;
import iap.Feature;
import feature.FeatureSetting;
import iap.FeatureFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;

class FeatureRegistry extends BaseLayerManager implements FeatureSetting {
    /**
     * Holds the current table. commit swaps it as a single reference, so isFeatureEnabled reads it
     * without locking.
     */
    private final AtomicReference<Map<String, Feature>> features = new AtomicReference<>();

    FeatureRegistry(Context context, ServiceLocator provider, SharedPreferences preferences) {
        super(context, provider, preferences);
        // Starts as an empty map, so every lookup returns false until a parse has been committed.
        features.set(new HashMap<String, Feature>(0));
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        // An unknown name gives null and therefore false. For example, a name absent from the XML
        // is reported as disabled rather than throwing.
        Feature feature = features.get().get(featureName);
        return feature != null && feature.isEnabled();
    }

    @Override
    public XmlElementHandler createHandler() {
        return new FeaturesSection();
    }

    private class FeaturesSection extends XmlConfigParser<String> {

        /**
         * This is the map under construction for the current parse, separate from the outer
         * published field. It is null until startElement creates it.
         */
        private Map<String, Feature> features;

        /**
         * Handles IAPFeatureGroup children. Each group collects its nested Feature elements and is
         * stored as a single entry under the group's own name.
         */
        private void parseFeatureGroups(Element element) {
            // Shared by the two listeners below. A group's start clears it, each nested Feature
            // end appends to it, and the group's end hands it to the factory.
            final List<Feature> groupFeatures = new ArrayList<>();

            element.getChild("IAPFeatureGroup").setElementListener(new ElementListener() {
                private String name;
                private String productId;

                @Override
                public void end() {
                    // The group's end fires after all of its nested Feature children, so the list
                    // holds only this group's features. Nested features are not entered into the
                    // map individually.
                    Feature el = FeatureFactory.createFeatureGroup(name, productId, groupFeatures);
                    // A repeated name overwrites the earlier entry, so the last definition read
                    // wins.
                    features.put(el.getName(), el);
                }

                @Override
                public void start(Attributes attributes) {
                    // Attributes are looked up with an empty namespace URI. A missing attribute
                    // yields null, which is passed on to the factory unchanged.
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    groupFeatures.clear();
                }
            });

            element.getChild("IAPFeatureGroup").getChild("Feature").setTextElementListener(new TextElementListener() {
                private String name;
                private String productId;
                private String layerDefinitionId;
                private String overlayDefinitionId;

                @Override
                public void end(String body) {
                    // The Feature element's text body goes in as the second factory argument.
                    groupFeatures.add(FeatureFactory.createFeature(name, body, productId, layerDefinitionId, overlayDefinitionId));
                }

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    layerDefinitionId = attributes.getValue("", "layerDefinitionId");
                    overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
                }
            });
        }

        /**
         * Registers for Feature elements that are direct children of the given element. Features
         * inside groups are handled separately.
         */
        private void parseFeatures(Element element) {
            element.getChild("Feature").setTextElementListener(new TextElementListener() {
                private String name;
                private String productId;
                private String layerDefinitionId;
                private String overlayDefinitionId;

                @Override
                public void end(String body) {
                    Feature el = FeatureFactory.createFeature(name, body, productId, layerDefinitionId, overlayDefinitionId);
                    features.put(el.getName(), el);
                }

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    layerDefinitionId = attributes.getValue("", "layerDefinitionId");
                    overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
                }
            });

            // Group listeners are installed on the same element, so one pass over the XML reads
            // both kinds.
            parseFeatureGroups(element);
        }

        @Override
        public void commit() {
            // Publishes the map built during this parse, replacing the outer table in one step.
            FeatureRegistry.this.features.set(features);
        }

        @Override
        protected String getElementName() {
            return "Features";
        }

        @Override
        protected void parseElement(Element element) {
            parseFeatures(element);
        }

        @Override
        protected void startElement(Attributes attributes) {
            // A new map per Features element, so entries from an earlier parse are not carried
            // over.
            features = new HashMap<>();
        }
    }
}
