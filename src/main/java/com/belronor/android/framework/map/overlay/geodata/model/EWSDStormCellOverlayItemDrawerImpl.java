/*
 * Picks a storm cell's icon color from its icon code, relying on the shared storm cell drawer for
 * everything else. It is exposed as one instance, which unparcelling returns as is.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/* package */class EWSDStormCellOverlayItemDrawerImpl
    extends AbstractStormCellBaseOverlayItemDrawerImpl {

    static final GeoOverlayItemDrawer INSTANCE =
        new EWSDStormCellOverlayItemDrawerImpl();

    @ColorInt
    @Override
    protected int getIconColor(
        @NonNull final StormCellBase stormCell) {

        // Codes 0 to 5 fall into rising bands: 0 is green, 1 and 2 blue, 3 yellow, 4 and 5 red.
        // Any other code, negatives included, gets TRANSPARENT.
        switch (stormCell.asStormCell().getIcon()) {
        case 0:
            return Color.GREEN;
        case 1:
        case 2:
            return Color.BLUE;
        case 3:
            return Color.YELLOW;
        case 4:
        case 5:
            return Color.RED;
        default:
            return Color.TRANSPARENT;
        }
    }

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
        new Parcelable.Creator<GeoOverlayItemDrawer>() {

            @Override
            public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
                return EWSDStormCellOverlayItemDrawerImpl.INSTANCE;
            }

            @Override
            public GeoOverlayItemDrawer[] newArray(final int size) {
                return new GeoOverlayItemDrawer[size];
            }
        };
}
