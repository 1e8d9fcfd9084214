/*
 * Holds one weather-conditions location, filled by Gson from JSON keys or built in code, and
 * passes it between Android components as a Parcelable. Equality and hashing both use name alone,
 * so entries with matching names count as the same location. writeToParcel and readFromParcel must
 * keep the same field order because the parcel carries no field names; the CREATOR rebuilds an
 * instance through the Parcel constructor.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydania.news.core.model.weather.LatLng;
import com.google.gson.annotations.SerializedName;

public final class ConditionsLocation implements Parcelable {

    // Location Name
    @SerializedName("name")
    public String name;

    // Location Subtitle
    public String subtitle;

    @SerializedName("videoWeatherReportUrl")
    public String videoWeatherReportUrl;

    @SerializedName("todaysForecastUrl")
    public String todaysForecastUrl;

    @SerializedName("centerPoint")
    public LatLng centerPoint;

    @SerializedName("altitude")
    public double altitude;

    public boolean isEnabled = false;

    public boolean isDefault;
    public boolean isHidden;

    public boolean isFeatured;

    public String description;

    @SerializedName("dailyForecastCount")
    public int dailyForecastCount;

    /**
     * Gson and other callers get the same default altitude of 55000 as the other constructors;
     * centerPoint stays null until it is set.
     */
    public ConditionsLocation() {
        this.altitude = 55000d;
    }

    public ConditionsLocation(String name) {
        this.name = name;
        this.altitude = 55000d;
        this.subtitle = null;
        this.isEnabled = false;
        this.description = null;
    }

    /**
     * lat and lng are unboxed, so both must be non-null; their values go into a new LatLng, while
     * subtitle is cleared and altitude takes the shared default.
     */
    public ConditionsLocation(String name,
                              Float lat,
                              Float lng,
                              boolean isEnabled,
                              String description) {

        this.name = name;
        this.altitude = 55000d;
        this.subtitle = null;
        this.centerPoint = new LatLng(lat.floatValue(), lng.floatValue());
        this.isEnabled = isEnabled;
        this.description = description;
    }

    public void setCenterPoint(LatLng centerPoint) {
        this.centerPoint = centerPoint;
    }

    /**
     * Compares only name, so two locations with the same name but different coordinates or flags
     * are equal; the argument's name is dereferenced, so it must be set.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj instanceof ConditionsLocation == false) {
            return false;
        }

        return ((ConditionsLocation) obj).name.equals(name);
    }

    /**
     * Hashes the same field that equals compares, which keeps HashMap and HashSet lookups
     * consistent; name must be non-null here too.
     */
    @Override
    public int hashCode() {

        return name.hashCode();
    }

    public ConditionsLocation(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads in exactly the order writeToParcel writes, turning ints back into booleans where 1
     * means true; centerPoint needs LatLng's class loader because writeParcelable stored it
     * together with its class name.
     */
    private void readFromParcel(Parcel in) {

        this.name = in.readString();
        this.videoWeatherReportUrl = in.readString();
        this.todaysForecastUrl = in.readString();
        this.altitude = in.readDouble();
        this.centerPoint = (LatLng) in.readParcelable(LatLng.class.getClassLoader());
        this.isFeatured = (in.readInt() == 1);
        this.isDefault = (in.readInt() == 1);
        this.description = in.readString();
        this.isEnabled = (in.readInt() == 1);
        this.isHidden = (in.readInt() == 1);
        this.subtitle = in.readString();
        this.dailyForecastCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added here and in readFromParcel at the same position, or every later
     * field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.name);
        dest.writeString(this.videoWeatherReportUrl);
        dest.writeString(this.todaysForecastUrl);
        dest.writeDouble(this.altitude);
        dest.writeParcelable(this.centerPoint, flags);
        dest.writeInt(this.isFeatured ? 1 : 0);
        dest.writeInt(this.isDefault ? 1 : 0);
        dest.writeString(this.description);
        dest.writeInt(this.isEnabled ? 1 : 0);
        dest.writeInt(this.isHidden ? 1 : 0);
        dest.writeString(this.subtitle);
        dest.writeInt(this.dailyForecastCount);
    }

    public static final Parcelable.Creator<ConditionsLocation> CREATOR = new Parcelable.Creator<ConditionsLocation>() {
        @Override
        public ConditionsLocation createFromParcel(Parcel in) {
            return new ConditionsLocation(in);
        }

        @Override
        public ConditionsLocation[] newArray(int size) {
            return new ConditionsLocation[size];
        }
    };
}
