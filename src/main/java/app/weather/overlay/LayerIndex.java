package app.weather.overlay;

import java.util.HashMap;
import java.util.Map;

/** Maps every data key of the layers of a composite (per time direction) back to the layer's id. */
public class LayerIndex
{
	private final Map<String, String> ids = new HashMap<>();

	public void add(final Layer layer) {
		final String id = layer.getLayerId();
		// Layers without an id are skipped.
		if (id == null) {
			return;
		}
		// The id maps to itself, so resolve accepts either an id or a data key. A later layer with
		// the same key replaces the earlier one.
		this.ids.put(id, id);
		for (final TimeDirection direction : TimeDirection.values()) {
			final String key = direction.keyFor(layer);
			if (key != null) {
				this.ids.put(key, id);
			}
		}
	}

	public String resolve(final String layerId) {
		return this.ids.get(layerId);
	}
}
