/*
 * Each Overlays element starts a fresh insertion-ordered set, so ids stay in order and duplicates
 * are dropped. At the element's end, that filled set is stored in the shared map under the current
 * layer's id key.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import java.util.LinkedHashSet;

import org.xml.sax.Attributes;

class OverlayElementListener implements ElementListener {

	final OverlaysParser parser;

	OverlayElementListener(OverlaysParser overlaysParser) {
		parser = overlaysParser;
	}

	@Override
	public void end() {
		parser.mapHolder.value.put(parser.layerHolder.value.getId().getKey(),
				parser.layerIds);
	}

	@Override
	public void start(Attributes arg0) {
		parser.layerIds = new LinkedHashSet<String>();
	}

}
