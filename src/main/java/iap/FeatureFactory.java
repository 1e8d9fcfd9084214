package iap;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the features of the &lt;Features&gt; section. A feature is enabled by its body text ("true"); a feature
 * tied to an in-app product is enabled only once purchased, and this app sells none, so it stays disabled.
 */
public final class FeatureFactory {

    private FeatureFactory() {
    }

    public static Feature createFeature(final String name, final String bodyText, final String productId,
            final String layerDefinitionId, final String overlayDefinitionId) {
        // A product id disables the feature outright. Otherwise the trimmed body must be "true",
        // case-insensitive: " TRUE " enables it, while "yes" or a null body does not.
        final boolean enabled = isEmpty(productId) && Boolean.parseBoolean(null == bodyText ? null : bodyText.trim());
        return new SimpleFeature(name, enabled);
    }

    public static Feature createFeatureGroup(final String name, final String productId, final List<Feature> features) {
        // The group's flag depends only on productId, never on its members. Members are copied, so
        // later changes to the caller's list do not reach the group.
        return new FeatureGroup(name, isEmpty(productId), new ArrayList<Feature>(features));
    }

    /**
     * Whitespace counts as content, so a productId of " " disables the feature.
     */
    private static boolean isEmpty(final String value) {
        return null == value || value.isEmpty();
    }

    private static class SimpleFeature implements Feature {
        private final String name;
        private final boolean enabled;

        SimpleFeature(final String name, final boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }
    }

    private static class FeatureGroup extends SimpleFeature {
        private final List<Feature> features;

        FeatureGroup(final String name, final boolean enabled, final List<Feature> features) {
            super(name, enabled);
            this.features = features;
        }

        List<Feature> getFeatures() {
            return this.features;
        }
    }
}
