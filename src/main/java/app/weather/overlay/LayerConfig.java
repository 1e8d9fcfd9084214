/*
 * Read-only view of a layer's display settings: layer, animation type, sweep arm style and time
 * key resolver.
 */
package app.weather.overlay;

public interface LayerConfig
{
	Layer getLayer();
	AnimationType getDisplayMode();
	SweepArmStyle getSweepArmStyle();
	TimeDirection getTimeKeyResolver();
}
