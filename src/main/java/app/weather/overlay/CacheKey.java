package app.weather.overlay;

import android.text.TextUtils;
import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Identity of a layer for preferences, tile caches and the data-provider layer ids. */
public class CacheKey
{
	private final Layer layer;
	protected final Set<String> staticKeys = new HashSet<>();
	protected final Set<String> dynamicKeys = new HashSet<>();

	public CacheKey(final Layer layer) {
		this.layer = layer;
	}

	public static boolean isValid(final String key) {
		// "NONE" counts as no key, the same as null or empty.
		return !TextUtils.isEmpty(key) && !"NONE".equals(key);
	}

	public String getKey() {
		return this.layer.getLayerId();
	}

	public String getId() {
		return this.getKey();
	}

	/** @return the id the layer was stored under by older versions, else its key ("" when it has none) */
	public String getLegacyId() {
		// A cached key takes precedence over the data source id; "" when neither exists.
		final String key = (this.layer.cachedKey != null) ? this.layer.cachedKey : this.getKey();
		return (key == null) ? "" : key;
	}

	public Set<String> getStaticKeys(final TimeDirection direction) {
		// The same set is cleared and refilled on every call, so callers must copy it to keep it.
		this.staticKeys.clear();
		final String key = direction.keyFor(this.layer);
		// Static layers fill only the static set and time-dependent ones only the dynamic set, so
		// a valid key is in exactly one of them.
		if (this.layer.isStatic() && CacheKey.isValid(key)) {
			this.staticKeys.add(key);
		}
		return this.staticKeys;
	}

	public Set<String> getDynamicKeys(final TimeDirection direction) {
		this.dynamicKeys.clear();
		final String key = direction.keyFor(this.layer);
		if (!this.layer.isStatic() && CacheKey.isValid(key)) {
			this.dynamicKeys.add(key);
		}
		return this.dynamicKeys;
	}

	/** @return the kind of data provider the layer's tiles come from */
	public DataProviderType getIndex() {
		final LayerDataSource source = this.layer.getDataSource();
		final ITilesDataProvider provider = (source == null) ? null : source.getTilesProvider();
		// Layers with no data source or tile provider are filed under UNKNOWN.
		return (provider == null) ? DataProviderType.UNKNOWN : provider.getType();
	}

	/** Adds the layer's data key in the direction to the ids of its provider kind. */
	public void registerKeys(final Map<DataProviderType, Set<String>> map, final TimeDirection direction) {
		final String key = direction.keyFor(this.layer);
		// A direction with no data (e.g. FUTURE without forecast frames) yields null, and nothing
		// is registered.
		if (CacheKey.isValid(key)) {
			this.getIndex().registerLayer(map, key);
		}
	}

	public void addDataProviderLayerIds(final Map<DataProviderType, Set<String>> map, final TimeDirection direction) {
		this.registerKeys(map, direction);
	}

	@Override
	public int hashCode() {
		final String key = this.getKey();
		// Two keys without an id are equal (TextUtils.equals on two nulls), so both hash to 0.
		return (key == null) ? 0 : key.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (this.getClass() != obj.getClass())) {
			return false;
		}
		return TextUtils.equals(this.getKey(), ((CacheKey) obj).getKey());
	}
}
