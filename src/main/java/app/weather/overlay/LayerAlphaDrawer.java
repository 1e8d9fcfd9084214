/*
 * A transparency filter for a composite layer that gives each sub-drawable the alpha of its own
 * layer's filter, then gives the drawables of non-key layers one averaged alpha. The constructor
 * takes a snapshot of the layer ids in map order and of their filters, then computes the average.
 * applyToDrawable matches drawables to ids by position and resolves each id through the
 * composite's LayerIndex to find its filter.
 */
package app.weather.overlay;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import app.util.Logger;
import common.TransparencyUnit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

class LayerAlphaDrawer extends DrawableFilter
{
	private static final String TAG = "LayerAlphaDrawer";
	private final LayerIndex index;
	/**
	 * Ids of the composite's static layers; null when there are none.
	 */
	private final Set<String> keys;
	private final String[] layerIds;
	private final DrawableFilter[] filters;

	LayerAlphaDrawer(final CompositeLayer source, final TransparencyUnit unit) {
		super(unit, 0);
		final LinkedHashMap<String,Layer> layers = source.getLayerMap();
		this.index = source.getLayerIndex();
		this.keys = source.getDataKeys();
		final Set<String> keySet = layers.keySet();
		this.layerIds = keySet.toArray(new String[keySet.size()]);
		this.filters = new DrawableFilter[this.layerIds.length];
		for (int i = 0; i < this.layerIds.length; i++) {
			this.filters[i] = layers.get(this.layerIds[i]).getTransparencyFilter();
		}
		// value holds the averaged alpha in this filter's unit, replacing the 0 passed to super.
		this.value = this.computeAlpha();
	}

	// Applies the composite alpha to the layers outside the key set, then rebuilds the drawable in the original layer order.
	private LayerDrawable applyToLayers(final LayerDrawable drawable, final String[] layerIds) {
		// With no keys the whole drawable gets the averaged alpha. Otherwise drawables whose id is
		// not a key are collected in staticOverlays and wrapped in a temporary LayerDrawable,
		// whose setAlpha passes the average on to each of them. A new LayerDrawable is then built
		// with every drawable back in its original position.
		if ((this.keys != null) && (this.keys.size() > 0)) {
			final SparseArray<Drawable> overlays = new SparseArray<>();
			final SparseArray<Drawable> staticOverlays = new SparseArray<>();
			for (int i = 0; i < layerIds.length; i++) {
				if (this.keys.contains(layerIds[i])) {
					overlays.append(i, drawable.getDrawable(i));
				}
				else {
					staticOverlays.append(i, drawable.getDrawable(i));
				}
			}
			final Drawable[] staticDrawables = new Drawable[staticOverlays.size()];
			for (int i = 0; i < staticOverlays.size(); i++) {
				staticDrawables[i] = staticOverlays.valueAt(i);
			}
			final LayerDrawable staticLayers = new LayerDrawable(staticDrawables);
			staticLayers.setAlpha(this.unit.toAlpha(this.value));
			final Drawable[] layers = new Drawable[layerIds.length];
			for (int i = 0; i < layerIds.length; i++) {
				if (this.keys.contains(layerIds[i])) {
					layers[i] = overlays.get(i);
				}
				else {
					layers[i] = staticOverlays.get(i);
				}
			}
			return new LayerDrawable(layers);
		}
		else {
			drawable.setAlpha(this.unit.toAlpha(this.value));
			return drawable;
		}
	}

	private void applyLayerAlpha(final Drawable layer, final String layerId) {
		final int index = this.indexOfLayer(layerId);
		if (-1 != index) {
			// The layer filter's value is first converted into this filter's unit, then turned
			// into an alpha.
			final int alphaInLayerUnits = this.unit.convert(this.filters[index].getValue(), this.filters[index].getUnit());
			layer.setAlpha(this.unit.toAlpha(alphaInLayerUnits));
		}
		else {
			Logger.warn(TAG, "applyToDrawable :: failed to find transparency settings for layerID " + layerId);
		}
	}

	private void applyToEachLayer(final LayerDrawable drawable, final String[] layerIds) {
		for (int i = 0; i < layerIds.length; i++) {
			this.applyLayerAlpha(drawable.getDrawable(i), layerIds[i]);
		}
	}

	// Average transparency of the layers that are not in the key set.
	private int computeAlpha() {
		int result = 0;
		if (TransparencyUnit.UNDEFINED == this.unit) {
			return result;
		}
		for (int i = 0; i < this.filters.length; i++) {
			if ((this.keys == null) || !this.keys.contains(this.layerIds[i])) {
				final TransparencyUnit filterUnit = this.filters[i].getUnit();
				final int filterValue = this.filters[i].getValue();
				final int converted = this.unit.convert(filterValue, filterUnit);
				result += converted;
			}
		}
		final int count = (this.keys != null) ? this.layerIds.length - this.keys.size() : this.layerIds.length;
		result = (count == 0) ? 0 : result / count;
		return result;
	}

	private int indexOfLayer(final String target) {
		// Maps the incoming id through the LayerIndex to a layer-map id; -1 if it does not resolve
		// or is not among the snapshot ids.
		final String original = this.index.resolve(target);
		if (original != null) {
			for (int i = 0; i < this.layerIds.length; i++) {
				if (this.layerIds[i].equals(original)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Drawable applyToDrawable(final Drawable drawable, final Set<String> layerIds) {
		final String[] layerIdsArray = layerIds.toArray(new String[layerIds.size()]);
		// For a LayerDrawable, each layer first gets its own alpha, then applyToLayers gives
		// non-key layers the average. A BitmapDrawable gets one alpha per id, so the last
		// resolvable id decides. Other types go to the base class.
		if (drawable instanceof LayerDrawable) {
			final LayerDrawable layers = (LayerDrawable) drawable;
			this.applyToEachLayer(layers, layerIdsArray);
			return this.applyToLayers(layers, layerIdsArray);
		}
		else if (drawable instanceof BitmapDrawable) {
			for (int i = 0; i < layerIdsArray.length; i++) {
				this.applyLayerAlpha(drawable, layerIdsArray[i]);
			}
			return drawable;
		}
		else {
			Logger.warn(TAG, "applyToDrawable :: unexpected drawable type; drawable = " + drawable);
			return super.applyToDrawable(drawable, layerIds);
		}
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
		final LayerAlphaDrawer other = (LayerAlphaDrawer) obj;
		// Beyond the base fields only the filters are compared; the ids and keys are not.
		return Arrays.equals(this.filters, other.filters);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		final int result = super.hashCode();
		return (prime * result) + Arrays.hashCode(this.filters);
	}
}
