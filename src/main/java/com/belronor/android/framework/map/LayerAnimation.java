/*
 * Maps each animation constant to an AnimationType and leaves layer visibility checks to that
 * type. A lookup by type falls back to STATIC.
 */
package com.belronor.android.framework.map;

import app.weather.overlay.AnimationType;
import app.weather.overlay.Layer;

public enum LayerAnimation {

	STATIC {
		@Override
		AnimationType getMode() {
			return AnimationType.STATIC;
		}
	},
	LOOPING {
		@Override
		AnimationType getMode() {
			return AnimationType.LOOPING;
		}
	};

	abstract AnimationType getMode();

	static LayerAnimation fromMode(AnimationType mode) {
		for (LayerAnimation animation : values()) {
			if (animation.getMode() == mode) {
				return animation;
			}
		}
		// Reached when no constant's mode matches, which includes a null mode.
		return STATIC;
	}

	boolean appliesTo(Layer layer) {
		return getMode().appliesTo(layer);
	}

}
