/*
 * Presents a pressure center on the map as an always-visible text label taken from its type. It
 * also builds a multi-line description of pressure, coordinates and an optional date. Its drawer
 * and region matcher both call applyPaintStyle, so drawing and matching set up the paint the same
 * way.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.res.StringRes;
import app.map.core.ServiceLocator;
import app.units.UnitSetting;
import utils.FormatPatterns;
import util.TextFormatter;

class PressureCenterOverlayItemImpl extends AbstractTextGeoOverlayItem {

    private PressureCenterOverlayItemImpl(Parcel source) {
        super(source);
    }

    PressureCenterOverlayItemImpl(final PressureCenter geoObject) {
        super(geoObject);
    }

    @Override
    public boolean isTextVisible() {
        return true;
    }

    @Override
    public String getText() {
        // Relies on the wrapped geo object being a pressure center, which the constructor's
        // parameter type ensures.
        return getGeoObject().asPressureCenter().getType().getLabel();
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return PressureCenterOverlayItemImplRegionMatcherImpl.INSTANCE;
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return PressureCenterOverlayItemImplDrawerImpl.INSTANCE;
    }

    /**
     * Static so the drawer and matcher singletons can share it. The pressure center's type decides
     * the paint styling for the given zoom factor and context.
     */
    static void applyPaintStyle(GeoOverlayItem geoOverlayItem, Paint imagePaint, double zoomFactor,
            Context context) {
        PressureCenter pressureCenter = geoOverlayItem.getGeoObject().asPressureCenter();
        pressureCenter.getType().applyPaint(imagePaint, zoomFactor, context);
    }

    @Override
    public String buildDescription(final ServiceLocator serviceLocator, final Context context) {
        final PressureCenter pressureCenter = getGeoObject().asPressureCenter();
        final StringBuilder builder = new StringBuilder();
        // Builds lines joined by "\n": pressure, latitude, longitude, and then the date only when
        // one exists.
        builder.append(context.getString(StringRes.PRESSURE_LABEL)).append(" ");

        // Pressure is formatted with the UnitSetting fetched from the service locator, so the
        // shown unit follows that setting.
        builder.append(TextFormatter.formatPressure(context.getResources(), pressureCenter
                .getPressure(), serviceLocator.get(UnitSetting.class)));

        final LatLng pressureCenterPosition = pressureCenter.getPosition();
        // Coordinates are cast to float and shown with at least one integer digit and exactly two
        // decimals. For example, a latitude of 52.51667 becomes 52.52.
        builder.append("\n")
                .append(context.getString(StringRes.LATITUDE_LABEL)).append(" ")
                .append(TextFormatter.formatDecimal((float) pressureCenterPosition.latitude, "####0.00"));
        builder.append("\n")
                .append(context.getString(StringRes.LONGITUDE_LABEL)).append(" ")
                .append(TextFormatter.formatDecimal((float) pressureCenterPosition.longitude, "####0.00"));

        final Date date = pressureCenter.getDate();
        if (date != null) {
            builder.append("\n")
                    .append(context.getString(StringRes.DATE_LABEL)).append(" ");

            // Picks one of two date pattern resources based on the context.
            final String pattern = FormatPatterns.select(
                    StringRes.DATE_PATTERN, StringRes.DATE_PATTERN_ALT, context);
            // The no-argument SimpleDateFormat uses the default locale and time zone. A date
            // parsed as UTC is therefore shown in the device's time zone.
            final SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern(pattern);
            builder.append(dateFormat.format(date));
        }

        return builder.toString();
    }

    /**
     * Restores the item through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PressureCenterOverlayItemImpl> CREATOR = new Parcelable.Creator<PressureCenterOverlayItemImpl>() {

        @Override
        public PressureCenterOverlayItemImpl createFromParcel(final Parcel source) {
            return new PressureCenterOverlayItemImpl(source);
        }

        @Override
        public PressureCenterOverlayItemImpl[] newArray(final int size) {
            return new PressureCenterOverlayItemImpl[size];
        }
    };
}
