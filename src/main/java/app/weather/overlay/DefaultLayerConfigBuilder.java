/*
 * Builds LayerConfig objects and returns the last one again until a setter changes something. Any
 * change sets the flag named dirty to false, and build sets it back to true after creating a new
 * LayerConfigImpl, so a config is rebuilt only after a change. Setters compare the new value with
 * the stored one by reference.
 */
package app.weather.overlay;

public class DefaultLayerConfigBuilder implements LayerConfigBuilder
{
	private Layer layer;
	/**
	 * Transparency value of the stored layer, or -1 when no layer is set.
	 */
	private int layerAlpha;
	private TimeDirection timeKeyResolver;
	private AnimationType displayMode;
	private SweepArmStyle sweepArmStyle;
	private boolean dirty;
	private LayerConfig config;

	public DefaultLayerConfigBuilder() {
		this.dirty = false;
	}

	@Override
	public LayerConfigBuilder setTimeKeyResolver(final TimeDirection timeDirection) {
		if (this.timeKeyResolver != timeDirection) {
			this.timeKeyResolver = timeDirection;
			this.dirty = false;
		}
		return this;
	}

	@Override
	public LayerConfigBuilder setSweepArmStyle(final SweepArmStyle sweepArmStyle) {
		if (this.sweepArmStyle != sweepArmStyle) {
			this.sweepArmStyle = sweepArmStyle;
			this.dirty = false;
		}
		return this;
	}

	@Override
	public LayerConfigBuilder setLayer(final Layer layer) {
		// For the same instance only the layer's current alpha is compared, so a changed
		// transparency on that layer still forces a rebuild. A different instance is always
		// stored.
		if (((this.layer == null) || this.layer.equals(layer)) && (this.layer == layer)) {
			final int layerAlpha = (this.layer != null) ? this.layer.getTransparencyFilter().getValue() : -1;
			if (this.layerAlpha == layerAlpha) {
				return this;
			}
			this.layerAlpha = layerAlpha;
		}
		else {
			this.layer = layer;
			this.layerAlpha = (layer != null) ? layer.getTransparencyFilter().getValue() : -1;
		}
		this.dirty = false;
		return this;
	}

	@Override
	public LayerConfigBuilder setDisplayMode(final AnimationType displayMode) {
		if (this.displayMode != displayMode) {
			this.displayMode = displayMode;
			this.dirty = false;
		}
		return this;
	}

	@Override
	public LayerConfig build() {
		if (!this.dirty) {
			this.config = new LayerConfigImpl(this.layer, this.timeKeyResolver, this.displayMode, this.sweepArmStyle);
			this.dirty = true;
		}
		return this.config;
	}
}
