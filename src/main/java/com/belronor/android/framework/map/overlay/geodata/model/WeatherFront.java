package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Polyline geo object that adds only a front type.
 */
public interface WeatherFront extends PolylineGeoObject {

    /**
     * @return  The type of the front.
     */
    WeatherFrontType getType();

}
