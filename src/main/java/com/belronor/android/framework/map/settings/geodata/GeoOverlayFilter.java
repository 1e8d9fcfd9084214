/*
 * Mutable holder of four filter values: a day range, a minimum height and a minimum range. Each
 * value is set on its own through its setter, with no checks across fields. Until a value is set,
 * both dates stay null and height and range stay zero.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.Date;

/** Exclude options of a geo overlay: valid day range of the year, minimum height, minimum range. */
public class GeoOverlayFilter {

    private Date sinceDay;
    private Date upToDay;
    private int height;
    private float range;

    public Date getSinceDay() {
        return this.sinceDay;
    }

    public void setSinceDay(final Date sinceDay) {
        this.sinceDay = sinceDay;
    }

    public Date getUpToDay() {
        return this.upToDay;
    }

    public void setUpToDay(final Date upToDay) {
        this.upToDay = upToDay;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public float getRange() {
        return this.range;
    }

    public void setRange(final float range) {
        this.range = range;
    }
}
