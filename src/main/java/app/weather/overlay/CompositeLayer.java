/*
 * A layer made of several leaf layers, built by merge, which copies the first layer's settings and
 * flattens nested composites into an insertion-ordered set. initialize must run before getLayers,
 * getTimeRange, isComplete, hasAnyTimeData or key collection, since they read the LayerMap it
 * creates. initialize also fills the LayerIndex, picks the first primary leaf, records the ids of
 * static leaves as data keys and rebuilds a CompositeDataProvider from the leaves' sources.
 * Opacity, location, display mode and sweep arm speed come from the primary leaf when there is
 * one, otherwise from the base class.
 */
package app.weather.overlay;

import app.map.style.GeoOverlay;
import com.google.android.gms.maps.model.LatLng;
import common.TimeRange;
import common.TimeRangeUnit;
import common.TransparencyUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeLayer extends Layer
{
	/**
	 * Insertion-ordered, so leaf order follows the merge arguments and later sets the order of the
	 * map, the index and the drawer's layer ids; the set drops equal leaves.
	 */
	private Set<Layer> layerSet = new LinkedHashSet<>();
	private LayerMap layers;
	private final LayerIndex layerIndex = new LayerIndex();
	private Layer primaryLayer;
	/**
	 * Ids of static leaves; stays null when no leaf is static.
	 */
	private Set<String> dataKeys;

	// Nested composites are flattened so that only leaf layers end up in the set.
	private static void collectLeafLayers(final CompositeLayer container, final Layer current) {
		if (current.isComposite()) {
			for (final Layer matryoshkaLayer : current.getCompositeLayer().layerSet) {
				collectLeafLayers(container, matryoshkaLayer);
			}
		}
		else {
			container.layerSet.add(current);
		}
	}

	/**
	 * Runs only while overlays is null, so keys are gathered once; only time-dependent leaves add
	 * keys. Needs initialize to have created the map.
	 */
	private void collectKeys() {
		if (this.overlays == null) {
			this.overlays = new HashSet<>();
			for (final Layer layer : this.layers.values()) {
				if (layer.isTimeDependent()) {
					this.overlays.addAll(layer.getAllKeys());
				}
			}
		}
	}

	private void rebuildProvider() {
		if (this.layers != null) {
			final List<LayerDataSource> layerDataSources = new ArrayList<>();
			for (final Layer layer : this.layers.values()) {
				layerDataSources.add(layer.getDataSource());
			}
			// Keeps the name of the previous data source, or null when there was none.
			this.dataSource = new CompositeDataProvider(this.dataSource != null ? this.dataSource.name : null, layerDataSources);
		}
	}

	public static CompositeLayer merge(final Layer layer, final Layer... rest) {
		if (layer == null) {
			return null;
		}
		final CompositeLayer result = new CompositeLayer();
		// Properties, extras, animation, time direction and cached key come only from the first
		// layer; the other layers add just their leaves.
		for (final Map.Entry entry : layer.properties.entrySet()) {
			((Map) result.properties).put(entry.getKey(), entry.getValue());
		}
		for (final Map.Entry entry : layer.extras.entrySet()) {
			((Map) result.extras).put(entry.getKey(), entry.getValue());
		}
		result.animation = layer.animation;
		result.timeDirection = layer.timeDirection;
		result.cachedKey = layer.cachedKey;
		// The first layer's leaves go in first, so they come first in every later ordering.
		CompositeLayer.collectLeafLayers(result, layer);
		if ((rest != null) && (rest.length > 0)) {
			for (final Layer next : rest) {
				CompositeLayer.collectLeafLayers(result, next);
			}
		}
		return result;
	}

	@Override
	public boolean isPrimary() {
		if (this.primaryLayer != null) {
			return this.primaryLayer.isPrimary();
		}
		else {
			return super.isPrimary();
		}
	}

	Set<String> getDataKeys() {
		return this.dataKeys;
	}

	public Collection<Layer> getLayers() {
		return this.layers.values();
	}

	LayerMap getLayerMap() {
		return this.layers;
	}

	LayerIndex getLayerIndex() {
		return this.layerIndex;
	}

	public void initialize() {
		// Guarded by the null check, so a second call does nothing, even after setLayerSet.
		if (this.layers == null) {
			this.layers = new LayerMap();
			for (final Layer layer : this.layerSet) {
				this.layers.putLayer(layer);
				this.layerIndex.add(layer);
				// The first primary leaf in set order wins.
				if ((this.primaryLayer == null) && layer.isPrimary()) {
					this.primaryLayer = layer;
				}
				// Only static leaves become data keys; LayerAlphaDrawer treats these ids apart
				// from the averaged alpha.
				if (layer.isStatic()) {
					if (this.dataKeys == null) {
						this.dataKeys = new HashSet<>();
					}
					this.dataKeys.add(layer.getLayerInfo().getId());
				}
			}
			this.rebuildProvider();
		}
	}

	@Override
	public CompositeLayer getCompositeLayer() {
		return this;
	}

	public void setLayerSet(final Set<Layer> layerSet) {
		this.layerSet = layerSet;
	}

	@Override
	protected CacheKey createCacheKey() {
		return new CompositeCacheKey(this);
	}

	@Override
	public Set<GeoOverlay> getAllKeys() {
		this.collectKeys();
		return super.getAllKeys();
	}

	@Override
	public TimeRange getTimeRange() {
		TimeRange range = super.getTimeRange();
		// Only computed while no range is stored. Leaves with a null range or a start of -1 are
		// skipped. A leaf range replaces the current one when the current start is -1 or greater
		// than the leaf's start, so the earliest start wins. A copy built from the unit and value
		// is stored, so later calls return the stored range.
		if (range == null) {
			range = new TimeRange(TimeRangeUnit.SEC, 0);
			range.setUnit(TimeRangeUnit.UNDEFINED);
			for (final Layer layer : this.layers.values()) {
				final TimeRange temp = layer.getTimeRange();
				if ((temp == null) || (-1 == temp.getStart())) {
					continue;
				}
				range = ((-1 == range.getStart()) || (range.getStart() > temp.getStart())) ? temp : range;
			}
			super.setTimeRange(new TimeRange(range.getUnit(), range.getValue()));
		}
		return range;
	}

	@Override
	public SweepArmLength getDisplayMode() {
		if (this.primaryLayer != null) {
			return this.primaryLayer.getDisplayMode();
		}
		else {
			return super.getDisplayMode();
		}
	}

	@Override
	public LatLng getLocation() {
		if (this.primaryLayer != null) {
			return this.primaryLayer.getLocation();
		}
		else {
			return super.getLocation();
		}
	}

	@Override
	public SweepArmSpeed getSweepArmSpeed() {
		if (this.primaryLayer != null) {
			return this.primaryLayer.getSweepArmSpeed();
		}
		else {
			return super.getSweepArmSpeed();
		}
	}

	@Override
	public float getOpacity() {
		if (this.primaryLayer != null) {
			return this.primaryLayer.getOpacity();
		}
		else {
			return super.getOpacity();
		}
	}

	@Override
	public DrawableFilter getTransparencyFilter() {
		DrawableFilter filter = super.getTransparencyFilter();
		// Any base filter that is not a LayerAlphaDrawer is replaced by one that keeps its unit,
		// or PERCENT when there was none. The drawer reads the layer map, index and data keys, so
		// initialize must have run.
		if ((filter == null) || !(filter instanceof LayerAlphaDrawer)) {
			filter = new LayerAlphaDrawer(this, (filter == null) ? TransparencyUnit.PERCENT : filter.getUnit());
			super.setTransparencyFilter(filter);
		}
		return filter;
	}

	@Override
	public boolean isTimeDependent() {
		this.collectKeys();
		return super.isTimeDependent();
	}

	@Override
	public boolean isComplete() {
		// Static leaves are skipped; with no dynamic leaves the result is true.
		boolean ret = true;
		for (final Layer layer : this.layers.values()) {
			if (layer.isStatic()) {
				continue;
			}
			ret &= layer.isComplete();
		}
		return ret;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	@Override
	public boolean hasAnyTimeData() {
		// True if any leaf has time data; false when there are no leaves.
		boolean ret = false;
		for (final Layer layer : this.layers.values()) {
			ret |= layer.hasAnyTimeData();
		}
		return ret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + (this.layerSet == null ? 0 : this.layerSet.hashCode());
		result = (prime * result) + (this.layers == null ? 0 : this.layers.hashCode());
		return result;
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
		final CompositeLayer other = (CompositeLayer) obj;
		if (this.layerSet == null) {
			if (other.layerSet != null) {
				return false;
			}
		}
		else if (!this.layerSet.equals(other.layerSet)) {
			return false;
		}
		if (this.layers == null) {
			if (other.layers != null) {
				return false;
			}
		}
		else if (!this.layers.equals(other.layers)) {
			return false;
		}
		return true;
	}
}
