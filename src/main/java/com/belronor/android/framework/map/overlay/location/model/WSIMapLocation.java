/*
 * Immutable value pairing a map coordinate with a flag that tells the device's own position from a
 * searched one. It can travel through a Parcel. Equality uses both fields, so a searched spot and
 * the current position at the same point stay distinct.
 */
package com.belronor.android.framework.map.overlay.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/** A location shown on the map: where, and whether it is the device's current location (or a searched one). */
public class WSIMapLocation implements Parcelable {

    private final LatLng latLng;
    private final boolean currentLocation;

    public WSIMapLocation(final LatLng latLng, final boolean currentLocation) {
        this.latLng = latLng;
        this.currentLocation = currentLocation;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    @Override
    public boolean equals(final Object obj) {
        // A location equals another only when the flag and the coordinate both match. hashCode
        // mixes the same two fields, so equal objects hash alike.
        if (!(obj instanceof WSIMapLocation)) {
            return false;
        }
        final WSIMapLocation other = (WSIMapLocation) obj;
        return currentLocation == other.currentLocation && latLng.equals(other.latLng);
    }

    @Override
    public int hashCode() {
        // The flag adds 1 or 0, so a current and a searched location at the same point hash to
        // values exactly one apart.
        return 31 * latLng.hashCode() + (currentLocation ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must match createFromParcel: latitude, longitude, then the flag as
        // 1 or 0.
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
        dest.writeInt(currentLocation ? 1 : 0);
    }

    public static final Parcelable.Creator<WSIMapLocation> CREATOR = new Parcelable.Creator<WSIMapLocation>() {
        @Override
        public WSIMapLocation createFromParcel(final Parcel source) {
            // Java evaluates arguments left to right, so the first readDouble is the latitude. Any
            // int other than 1 reads back as false.
            return new WSIMapLocation(new LatLng(source.readDouble(), source.readDouble()), 1 == source.readInt());
        }

        @Override
        public WSIMapLocation[] newArray(final int size) {
            return new WSIMapLocation[size];
        }
    };
}
