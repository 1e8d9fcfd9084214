/*
 * Holds one pressure center: its position, type, pressure and an optional date string. It turns
 * itself into an overlay item and round-trips through a Parcel field by field. The date text is
 * stored raw and parsed into a Date only when first requested.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import utils.DateParser;
import utils.TimeZones;

class PressureCenterImpl extends AbstractSinglePointGeoObject implements PressureCenter {

    /**
     * Expects a two-digit day, a three-letter month, a two-digit year, then hours:minutes.
     * Locale.US keeps month names English on any device, and the UTC zone set below makes parsing
     * independent of the device time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMMyy HH:mm", Locale.US);
    static {
        DATE_FORMAT.setTimeZone(TimeZones.UTC);
    }

    private final String dateText;
    private final String label;
    private final PressureCenterType type;
    private final int pressure;
    /**
     * Lazily filled cache of the parsed dateText. It is not written to the parcel, so it is parsed
     * again after unparcelling.
     */
    private Date date;

    /**
     * Reads in exactly the order writeToParcel writes: base fields, dateText, label, type,
     * pressure. Reordering either side corrupts every later field.
     */
    private PressureCenterImpl(Parcel parcel) {
        super(parcel);
        dateText = parcel.readString();
        label = parcel.readString();
        PressureCenterType pressureCenterType = (PressureCenterType) parcel.readSerializable();
        type = pressureCenterType;
        pressure = parcel.readInt();
    }

    PressureCenterImpl(final LatLng position, final StormCellType stormCellType, final String dateText,
                       final String label, final PressureCenterType type, int pressure) {
        super(position, stormCellType);
        this.dateText = dateText;
        this.label = label;
        this.type = type;
        this.pressure = pressure;

    }

    @Override
    public GeoOverlayItem createOverlayItem() {
        // Each call wraps this object in a new PressureCenterOverlayItemImpl.
        return new PressureCenterOverlayItemImpl(this);
    }

    @Override
    public Date getDate() {
        // Null or empty dateText leaves date null. If parsing yields null, date also stays null,
        // so the next call parses again.
        if (date == null && !TextUtils.isEmpty(dateText)) {
            date = DateParser.parse(dateText, DATE_FORMAT);
        }
        return date;
    }

    @Override
    public PressureCenterType getType() {
        return type;
    }

    @Override
    public int getPressure() {
        return pressure;
    }

    /**
     * Lets code holding a general geo object narrow it to PressureCenter without a cast.
     */
    @Override
    public PressureCenter asPressureCenter() {
        return this;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(dateText);
        dest.writeString(label);
        // The type is written as a Serializable, matching readSerializable in the Parcel
        // constructor.
        dest.writeSerializable(type);
        dest.writeInt(pressure);
    }

    public static final Parcelable.Creator<PressureCenter> CREATOR = new Parcelable.Creator<PressureCenter>() {

        @Override
        public PressureCenter createFromParcel(final Parcel source) {
            return new PressureCenterImpl(source);
        }

        @Override
        public PressureCenter[] newArray(final int size) {
            return new PressureCenter[size];
        }
    };
}
