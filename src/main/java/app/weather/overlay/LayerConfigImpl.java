/*
 * Immutable LayerConfig holding a layer, a time key resolver, a display mode and a sweep arm
 * style, plus the layer's transparency value taken at construction. That value is part of equals
 * and hashCode, so configs built for the same layer before and after a change to its transparency
 * are not equal. toString lists only the layer, resolver and display mode.
 */
package app.weather.overlay;

class LayerConfigImpl implements LayerConfig
{
	private final Layer layer;
	private final TimeDirection timeKeyResolver;
	private final AnimationType displayMode;
	private final SweepArmStyle sweepArmStyle;
	private final int layerAlpha;

	LayerConfigImpl(final Layer layer, final TimeDirection timeKeyResolver, final AnimationType displayMode, final SweepArmStyle sweepArmStyle) {
		this.layer = layer;
		// -1 for a null layer; otherwise the filter value at this moment, not updated later.
		this.layerAlpha = (layer == null) ? -1 : layer.getTransparencyFilter().getValue();
		this.timeKeyResolver = timeKeyResolver;
		this.displayMode = displayMode;
		this.sweepArmStyle = sweepArmStyle;
	}

	@Override
	public Layer getLayer() {
		return this.layer;
	}

	@Override
	public AnimationType getDisplayMode() {
		return this.displayMode;
	}

	@Override
	public SweepArmStyle getSweepArmStyle() {
		return this.sweepArmStyle;
	}

	@Override
	public TimeDirection getTimeKeyResolver() {
		return this.timeKeyResolver;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((this.layer == null) ? 0 : this.layer.hashCode());
		result = (prime * result) + ((this.displayMode == null) ? 0 : this.displayMode.hashCode());
		result = (prime * result) + ((this.timeKeyResolver == null) ? 0 : this.timeKeyResolver.hashCode());
		result = (prime * result) + ((this.sweepArmStyle == null) ? 0 : this.sweepArmStyle.hashCode());
		// The captured alpha takes part in the hash, so it has to match the equals check below.
		result = (prime * result) + this.layerAlpha;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final LayerConfigImpl other = (LayerConfigImpl) obj;
		if (this.layer == null) {
			if (other.layer != null) {
				return false;
			}
		}
		else if (!this.layer.equals(other.layer)) {
			return false;
		}
		// The layer is compared with equals; display mode, resolver and sweep arm style by
		// reference.
		if (this.displayMode != other.displayMode) {
			return false;
		}
		if (this.timeKeyResolver != other.timeKeyResolver) {
			return false;
		}
		if (this.sweepArmStyle != other.sweepArmStyle) {
			return false;
		}
		if (this.layerAlpha != other.layerAlpha) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(LayerConfigImpl.class.getSimpleName());
		builder.append(" [mLayer=");
		builder.append(this.layer);
		builder.append(", mLayerDataTimeDirection=");
		builder.append(this.timeKeyResolver);
		builder.append(", mLayerDataDisplayMode=");
		builder.append(this.displayMode);
		builder.append("]");
		return builder.toString();
	}
}
