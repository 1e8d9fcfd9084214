/*
 * Fluent builder for LayerConfig; each setter returns the builder, so calls can be chained before
 * build.
 */
package app.weather.overlay;

public interface LayerConfigBuilder
{
	LayerConfigBuilder setTimeKeyResolver(TimeDirection timeKeyResolver);
	LayerConfigBuilder setLayer(Layer layer);
	LayerConfigBuilder setDisplayMode(AnimationType displayMode);
	LayerConfigBuilder setSweepArmStyle(SweepArmStyle sweepArmStyle);
	LayerConfig build();
}
