/*
 * Parcelable storm cell that adds an icon code and a level to the base cell data. It is always
 * displayable, creates its own overlay item, and orders cells by icon code before falling back to
 * the base ordering.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;

import java.util.Date;

class EWSDStormCellImpl
    extends AbstractStormCellBase
    implements EWSDStormCell {

    private final int icon;
    private final int level;

    /**
     * Reads the base fields first, then icon, then level, the same order writeToParcel writes
     * them. Changing either side alone would shift every later value.
     */
    private EWSDStormCellImpl(
        @NonNull final Parcel source) {

        super(source);

        icon = source.readInt();
        level = source.readInt();
    }

    EWSDStormCellImpl(
        @NonNull final LatLng position,
        @NonNull final StormCellType type,
        @NonNull final String id,
        @NonNull final Date time,
        final float direction,
        final float speed,
        final int size,
        final int display,
        final int icon,
        final int level) {

        super(
            position,
            type,
            id,
            time,
            direction,
            speed,
            size,
            display);

        this.icon = icon;
        this.level = level;
    }

    @NonNull
    @Override
    public GeoOverlayItem createOverlayItem() {

        return new EWSDStormCellOverlayItemImpl(this);
    }

    @Override
    public boolean isDisplayable() {
        return true;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public EWSDStormCell asStormCell() {
        return this;
    }

    /**
     * Higher icon codes sort first: icon 4 against another's 2 returns -1, while 2 against 4
     * returns 1. Equal codes, and arguments that are not displayable, use the base comparison, and
     * a null argument gives 1.
     */
    @Override
    public int compareTo(
        @Nullable final GeoObject another) {

        if (null == another) {
            return 1;
        }
        if (another.isDisplayable()) {
            final int thatIcon = another.asStormCell().getIcon();

            if (icon < thatIcon) {
                return 1;
            } else if (icon > thatIcon) {
                return -1;
            } else {
                return super.compareTo(another);
            }
        } else {
            return super.compareTo(another);
        }
    }

    /**
     * Icon and level follow the base fields so the parcel constructor reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(
        @NonNull final Parcel destination,
        final int flags) {

        super.writeToParcel(destination, flags);
        destination.writeInt(icon);
        destination.writeInt(level);
    }

    /**
     * Builds a new cell from each parcel, unlike the drawers, which return a shared instance.
     */
    public static final Parcelable.Creator<EWSDStormCell> CREATOR =
        new Parcelable.Creator<EWSDStormCell>() {

            @Override
            public EWSDStormCell createFromParcel(final Parcel source) {
                return new EWSDStormCellImpl(source);
            }

            @Override
            public EWSDStormCell[] newArray(final int size) {
                return new EWSDStormCell[size];
            }
    };
}
