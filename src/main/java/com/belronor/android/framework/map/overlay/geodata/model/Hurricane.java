package com.belronor.android.framework.map.overlay.geodata.model;

/** A geo object of this kind (no data of it is parsed yet). */
public interface Hurricane extends GeoObject {
}
