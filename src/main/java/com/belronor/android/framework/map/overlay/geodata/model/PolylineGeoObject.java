/*
 * Declares a geo object drawn as a line through its points.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface PolylineGeoObject extends GeoObject {

    GeoPointHolder getPoints();
}
