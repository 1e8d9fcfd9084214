package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/** A storm cell: id, observation time and its movement. */
public interface StormCellBase extends SinglePointGeoObject {

    String getId();

    Date getTime();

    /**
     * Parsed storm cells get 0 for direction and speed when the JSON has none.
     */
    float getDirection();

    float getSpeed();

    int getSize();
}
