/*
 * Callback that receives a LayerConfig each time a layer update is reported.
 */
package app.weather.overlay;

public interface LayerUpdateListener
{
	void onLayerUpdated(LayerConfig layerConfig);
}
