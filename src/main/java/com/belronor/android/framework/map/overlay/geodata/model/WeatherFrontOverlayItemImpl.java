/*
 * Builds the map item of a weather front: its drawer, region matcher, colour and stroke width all
 * come from the front's WeatherFrontType, looked up from the geo object on each call. The item is
 * Parcelable through CREATOR, which rebuilds it with the parcel constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/** Item of a weather front: drawer and matcher of its front type. */
class WeatherFrontOverlayItemImpl extends PolylineGeoOverlayItem {

    private WeatherFrontOverlayItemImpl(final Parcel source) {
        super(source);
    }

    WeatherFrontOverlayItemImpl(final WeatherFront front) {
        super(front);
    }

    private WeatherFrontType getType() {
        // The geo object must be a weather front; asWeatherFront gives it typed.
        return getGeoObject().asWeatherFront().getType();
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return getType().getDrawer();
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return getType().getRegionMatcher();
    }

    @Override
    public int resolveColor(final Context context) {
        return getType().getColor();
    }

    @Override
    public float resolveStrokeWidth(final Resources resources) {
        // The type's width is scaled by screen density, e.g. 3.0 at density 2.0 gives a 6.0-pixel
        // stroke.
        return (float) getType().getLineWidth() * resources.getDisplayMetrics().density;
    }

    public static final Parcelable.Creator<WeatherFrontOverlayItemImpl> CREATOR =
            new Parcelable.Creator<WeatherFrontOverlayItemImpl>() {
                @Override
                public WeatherFrontOverlayItemImpl createFromParcel(final Parcel source) {
                    return new WeatherFrontOverlayItemImpl(source);
                }

                @Override
                public WeatherFrontOverlayItemImpl[] newArray(final int size) {
                    return new WeatherFrontOverlayItemImpl[size];
                }
            };
}
