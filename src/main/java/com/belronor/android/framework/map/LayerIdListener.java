/*
 * Appends the text of each element this listener is attached to onto the parser's current layerIds
 * set, which OverlayElementListener creates.
 */
package com.belronor.android.framework.map;

import android.sax.EndTextElementListener;

class LayerIdListener implements EndTextElementListener {

	final OverlaysParser parser;

	LayerIdListener(OverlaysParser parser) {
		this.parser = parser;
	}

	@Override
	public void end(String body) {
		parser.layerIds.add(body);

	}

}
