/*
 * Wraps a Layer as a GeoItem. Name, subtitle and attributes come from the layer, and the z-index
 * comes from a key chosen with the unit settings and then resolved as a resource id. Equality and
 * hash code depend only on the wrapped layer.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import app.mapapi.GeoItem;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerManager;
import app.map.core.ServiceLocator;
import app.units.UnitSetting;
import util.ResourceUtils;

class LayerItem implements GeoItem {

	private Layer layer;
	private LayerManager layerRegistry;
	private UnitSetting settings;
	private Context context;

	LayerItem(Context context, Layer layer, ServiceLocator serviceLocator) {
		this.layer = layer;
		this.layerRegistry = serviceLocator.get(LayerManager.class);
		this.settings = serviceLocator.get(UnitSetting.class);
		this.context = context;
	}

	@Override
	public Layer getLocation() {
		return layer;
	}

	@Override
	public Map<String, String> getAttributes() {
		return layer.getDetails().getAttributes();
	}

	@Override
	public String getSnippet() {
		String snippet = "";
		Map<String, String> attrs = getAttributes();
		// The snippet is the first attribute value in the map's iteration order, or an empty
		// string for an empty map. With no map it is "multiLayer" for multi-layer layers and empty
		// otherwise.
		if (null != attrs) {
			for (String s : getAttributes().values()) {
				snippet = s;
				break;
			}
		} else if (getLocation().isMultiLayer()) {
			snippet = "multiLayer";
		}
		return snippet;
	}

	@Override
	public int getZIndex() {
		final String ZIndexKey = layer.getZIndexKey(settings);
		// An empty or null key gives -1 without any resource lookup.
		return TextUtils.isEmpty(ZIndexKey) ? -1 : ResourceUtils.getResourceId(
				ZIndexKey, context, -1);
	}
	
	void removeFrom(LayerManager layerRegistry) {
		layerRegistry.removeLayer(layer);
	}

	@Override
	public boolean isVisibleIn(LayerAnimation animation) {
		return animation.appliesTo(layer);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LayerItem other = (LayerItem) obj;
		if (layer == null) {
			if (other.layer != null) {
				return false;
			}
		} else if (!layer.equals(other.layer)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public String getName() {
		return layer.getName(context);
	}

	/**
	 * @return layer's subtitle
	 */
	@Override
	public String getSubtitle() {
		return layer.getSubtitle();
	}

	/**
	 * Null never matches; otherwise equal layers match, the same test equals() uses.
	 */
	boolean isSameLayer(Layer l) {
		boolean same = l != null;
		if (same) {
			same = l.equals(layer);
		}
		return same;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layer == null) ? 0 : layer.hashCode());
		return result;
	}
	
	/**
	 * Call this only once the item is finished with. getName, getSnippet, getAttributes and
	 * getZIndex dereference the layer, while equals and hashCode treat a null layer as an ordinary
	 * value.
	 */
	void release() {
		context = null;
		layer = null;
		settings = null;
	}
}
