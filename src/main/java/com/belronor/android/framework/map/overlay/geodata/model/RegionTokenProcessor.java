/*
 * Declares a token processor that reports whether the walked polyline hit a region.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface RegionTokenProcessor extends TokenProcessor {

    boolean isIntersected();
}
