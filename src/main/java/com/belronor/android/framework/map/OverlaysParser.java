package com.belronor.android.framework.map;

import android.sax.Element;

import java.util.Map;
import java.util.Set;

import app.weather.overlay.Layer;
import util.Holder;

/**
 * Collects the LayerID texts under each Overlays element into mapHolder, keyed by the current
 * layer's id key. The listeners share state through these package-visible fields.
 */
class OverlaysParser extends XmlConfigParser<Map<String, Set<String>>> {

	Set<String> layerIds;
	final Holder<Map<String, Set<String>>> mapHolder;
	final Holder<Layer> layerHolder;

	OverlaysParser(WeatherLayerManager.LayerConfigParser parser,
			Holder<Map<String, Set<String>>> mapHolder,
			Holder<Layer> layerHolder) {
		this.mapHolder = mapHolder;
		this.layerHolder = layerHolder;
	}

	/**
	 * Parse the list of layer id's contained in the
	 * 
	 * &lt;Overlays&gt; element.
	 * 
	 * @param root
	 *            is the root of the XML tree.
	 */
	private void parseOverlays(Element root) {
		final Element opts = root.getChild("Overlays");
		opts.setElementListener(new OverlayElementListener(this));
		opts.getChild("LayerID").setEndTextElementListener(
				new LayerIdListener(this));
	}

	@Override
	protected void parseElement(Element root) {
		parseOverlays(root);
	}
}
