/*
 * Ordered map from layer id to layer. A layer put again under an existing id replaces the old one
 * but keeps the old position.
 */
package app.weather.overlay;

import java.util.LinkedHashMap;

public class LayerMap extends LinkedHashMap<String,Layer>
{
	private static final long serialVersionUID = 7830639618564597875L;

	public void putLayer(final Layer layer) {
		super.put(layer.getLayerInfo().getId(), layer);
	}
}
