/*
 * Builds the cache keys for a composite layer from the leaf layers it holds. The layer list is
 * copied from the composite on first use and then reused, so layers the composite gains later are
 * not seen by this key. getKey joins the layer ids into one string and caches it. getStaticKeys
 * and getDynamicKeys split the layers by isStatic and ask the TimeDirection for one key per layer,
 * refilling the inherited sets. registerKeys passes each resolvable key to that layer's index.
 */
package app.weather.overlay;

import android.text.TextUtils;
import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeCacheKey extends CacheKey
{
	private final CompositeLayer layer;
	private List<Layer> cachedLayers;
	private String cachedKey;

	/**
	 * Copies the composite's layers on the first call; a null collection becomes an empty list, so
	 * callers never get null.
	 */
	private List<Layer> getLayers() {
		if (this.cachedLayers == null) {
			final Collection<Layer> collection = this.layer.getLayers();
			this.cachedLayers = (collection == null) ? new ArrayList<Layer>(0) : new ArrayList<>(collection);
		}
		return this.cachedLayers;
	}

	CompositeCacheKey(final CompositeLayer layer) {
		super(layer);
		this.layer = layer;
	}

	@Override
	public String getKey() {
		final List<Layer> layers = this.getLayers();
		// The key is built once and joined in list order, e.g. ids "a", "b", "c" give "a_b_c". Any
		// invalid id returns null and leaves cachedKey unset, so the next call tries again. With
		// no layers the stored value, null at first, is returned.
		if (!layers.isEmpty() && TextUtils.isEmpty(this.cachedKey)) {
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < layers.size(); i++) {
				final String layerId = layers.get(i).getLayerId();
				if (CacheKey.isValid(layerId)) {
					builder.append(layerId);
					if (i != (layers.size() - 1)) {
						builder.append("_");
					}
				}
				else {
					return null;
				}
			}
			this.cachedKey = builder.toString();
		}
		return this.cachedKey;
	}

	@Override
	public Set<String> getStaticKeys(final TimeDirection direction) {
		final List<Layer> layers = this.getLayers();
		// The inherited set is cleared and refilled on every call, so the returned set is shared
		// and changes on the next call.
		this.staticKeys.clear();
		if (!layers.isEmpty()) {
			for (final Layer layer : layers) {
				if (layer.isStatic()) {
					final String result = direction.keyFor(layer);
					if (CacheKey.isValid(result)) {
						this.staticKeys.add(result);
					}
					else {
						// One unresolvable static layer empties the whole result instead of
						// returning a partial set.
						this.staticKeys.clear();
						return this.staticKeys;
					}
				}
			}
		}
		return this.staticKeys;
	}

	@Override
	public Set<String> getDynamicKeys(final TimeDirection direction) {
		final List<Layer> layers = this.getLayers();
		this.dynamicKeys.clear();
		if (!layers.isEmpty()) {
			for (final Layer layer : layers) {
				if (!layer.isStatic()) {
					final String result = direction.keyFor(layer);
					if (CacheKey.isValid(result)) {
						this.dynamicKeys.add(result);
					}
					else {
						this.dynamicKeys.clear();
						return this.dynamicKeys;
					}
				}
			}
		}
		return this.dynamicKeys;
	}

	@Override
	public void registerKeys(final Map<DataProviderType, Set<String>> map, final TimeDirection resolver) {
		// Unlike the key getters, an invalid key here only skips that layer and does not stop the
		// loop.
		for (final Layer layer : this.getLayers()) {
			final String result = resolver.keyFor(layer);
			if (CacheKey.isValid(result)) {
				layer.getKeyBuilder().getIndex().registerLayer(map, result);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		final int result = super.hashCode();
		return (prime * result) + (this.layer == null ? 0 : this.layer.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final CompositeCacheKey other = (CompositeCacheKey) obj;
		if (this.layer == null) {
			if (other.layer != null) {
				return false;
			}
		}
		else if (!this.layer.equals(other.layer)) {
			return false;
		}
		return true;
	}
}
