/*
 * Lists the front kinds with colour, line width and symbol spacing, and maps each kind to one
 * shared drawer and one region matcher instance. Both are picked by a switch on the constant, with
 * COLD taken by the default branch. If a processor uses these two values, BaseTokenProcessor's
 * step is lineWidth × patternScale: 3.0 × 6.0 = 18 for the first four kinds, 2.0 × 8.0 = 16 for
 * DRY_LINE.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;

/** Kinds of weather fronts, with their colour, line width (px) and the symbol spacing in line widths. */
public enum WeatherFrontType {
    /**
     * COLD and STATIONARY share colour, width and spacing; only their drawer and matcher differ.
     */
    COLD(Color.BLUE, 3.0, 6.0),
    WARM(Color.RED, 3.0, 6.0),
    OCCLUDED(Color.rgb(0x80, 0x00, 0x80), 3.0, 6.0),
    STATIONARY(Color.BLUE, 3.0, 6.0),
    DRY_LINE(Color.rgb(0xA0, 0x52, 0x2D), 2.0, 8.0);

    private final int color;
    private final double lineWidth;
    private final double patternScale;

    WeatherFrontType(final int color, final double lineWidth, final double patternScale) {
        this.color = color;
        this.lineWidth = lineWidth;
        this.patternScale = patternScale;
    }

    public int getColor() {
        return color;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public double getPatternScale() {
        return patternScale;
    }

    GeoOverlayItemDrawer getDrawer() {
        // COLD has no case of its own and falls to the default, as would any constant without a
        // case.
        switch (this) {
            case WARM:
                return WarmWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            case OCCLUDED:
                return OccludedWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            case STATIONARY:
                return StationaryWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            case DRY_LINE:
                return DryLineWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            default:
                return ColdWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
        }
    }

    /**
     * Same mapping as getDrawer, so a kind's drawer and matcher stay paired; COLD again takes the
     * default.
     */
    GeoOverlayItemRegionMatcher getRegionMatcher() {
        switch (this) {
            case WARM:
                return WarmWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
            case OCCLUDED:
                return OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
            case STATIONARY:
                return StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
            case DRY_LINE:
                return DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
            default:
                return ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
        }
    }
}
