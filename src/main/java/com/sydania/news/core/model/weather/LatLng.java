/*
 * Immutable coordinate value with field-wise equality and a hash built from the exact bit patterns
 * of both doubles. It is written to and read from a Parcel as two doubles, latitude first.
 */
package com.sydania.news.core.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable latitude/longitude pair (config "centerPoint", weather request location, alert cache key).
 */
public final class LatLng implements Parcelable {

  public final double latitude;
  public final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * Reads in the same order writeToParcel writes: latitude, then longitude.
   */
  protected LatLng(Parcel in) {
    latitude = in.readDouble();
    longitude = in.readDouble();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LatLng)) {
      return false;
    }
    LatLng other = (LatLng) obj;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This agrees with
    // the bit-based hashCode, so equal objects always hash alike.
    return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
  }

  @Override
  public int hashCode() {
    // Latitude bits times 31 plus longitude bits, then the high 32 bits are folded into the low 32
    // by XOR. Long overflow simply wraps.
    long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }

  public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
    @Override
    public LatLng createFromParcel(Parcel in) {
      return new LatLng(in);
    }

    @Override
    public LatLng[] newArray(int size) {
      return new LatLng[size];
    }
  };
}
