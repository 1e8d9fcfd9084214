package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/**
 * Single-point geo object carrying a type, a pressure value and an optional date.
 */
public interface PressureCenter extends SinglePointGeoObject {

    /**
     * @return  The associated date of the pressure center or null if no date exists.
     */
    Date getDate();

    /**
     * @return  The type of the pressure center.
     */
    PressureCenterType getType();

    /**
     * @return  The pressure level of the pressure center.
     */
    int getPressure();
}
