/*
 * Turns a storm cell geo object into a map overlay item. The item's icon is picked from the cell's
 * numeric icon code, a shared drawer singleton paints it, and CREATOR rebuilds it from a parcel.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import app.res.Drawable2;

class EWSDStormCellOverlayItemImpl extends AbstractStormCellBaseOverlayItemImpl {

    private EWSDStormCellOverlayItemImpl(Parcel source) {
        super(source);
    }

    EWSDStormCellOverlayItemImpl(final SinglePointGeoObject geoObject) {
        super(geoObject);
    }

    @Override
    public Drawable createIcon(final Context context) {
        // Codes 1 and 2 share one drawable, and codes 0, 3, 4 and 5 each have their own. Any other
        // code, for example 7 or -1, leaves the id at 0, so createIcon returns null instead of a
        // drawable.
        final int ewsdIcon = getGeoObject().asStormCell().getIcon();

        final int iconResId;
        switch (ewsdIcon) {
            case 0:
                iconResId = Drawable2.ICON_NONE;
                break;
            case 1:
            case 2:
                iconResId = Drawable2.ICON_1_2;
                break;
            case 3:
                iconResId = Drawable2.ICON_3;
                break;
            case 4:
                iconResId = Drawable2.ICON_4;
                break;
            case 5:
                iconResId = Drawable2.ICON_5;
                break;
            default:
                iconResId = 0;
                break;
        }

        // The 0 check keeps an unknown code from ever reaching ContextCompat.getDrawable as a
        // resource id.
        return 0 == iconResId ? null : ContextCompat.getDrawable(context, iconResId);
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        // Every EWSD item returns the same static drawer, so per-item state belongs on the item,
        // not the drawer.
        return EWSDStormCellOverlayItemDrawerImpl.INSTANCE;
    }

    /**
     * createFromParcel goes through the private Parcel constructor, which hands the parcel
     * straight to the base constructor.
     */
    public static final Parcelable.Creator<EWSDStormCellOverlayItemImpl> CREATOR = new Parcelable.Creator<EWSDStormCellOverlayItemImpl>() {

        @Override
        public EWSDStormCellOverlayItemImpl createFromParcel(final Parcel source) {
            return new EWSDStormCellOverlayItemImpl(source);
        }

        @Override
        public EWSDStormCellOverlayItemImpl[] newArray(final int size) {
            return new EWSDStormCellOverlayItemImpl[size];
        }
    };
}
