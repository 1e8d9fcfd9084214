/*
 * Describes a map screen's setup (type, map style, default layer and overlays, ad settings) loaded
 * by Gson, and can save part of itself to preferences and restore it. persist writes type,
 * mapType, defaultLayer and defaultOverlays into a Parcel, marshals it to bytes and stores them as
 * Base64 under a key built from type; fromPersistence reverses this into the same object. showAds
 * and adTargets stay out of that saved form but travel in the full Parcelable form used by
 * writeToParcel and the CREATOR. Static getters load localized layer labels once and reuse them.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;
import com.google.gson.annotations.SerializedName;

import app.res.StringRes;
import app.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public final class MapConfig implements Parcelable {

    /**
     * Label cache shared by every instance; each entry is filled from string resources through the
     * application context on its first getter call and kept for the life of the process.
     */
    private static String mapLayerRadar;
    private static String mapLayerRadarAndSatellite;
    private static String mapLayerRadarPrecipitation;
    private static String mapLayerSatelliteClouds;
    private static String mapLayerTraffic;

    public static String getMapLayerRadar() {
        if (mapLayerRadar == null) {
            mapLayerRadar = App.getContext().getString(StringRes.map_layer_radar);
        }
        return mapLayerRadar;
    }

    public static String getMapLayerRadarAndSatellite() {
        if (mapLayerRadarAndSatellite == null) {
            mapLayerRadarAndSatellite = App.getContext().getString(StringRes.map_layer_radar_and_satellite);
        }
        return mapLayerRadarAndSatellite;
    }

    public static String getMapLayerRadarPrecipitation() {
        if (mapLayerRadarPrecipitation == null) {
            mapLayerRadarPrecipitation = App.getContext().getString(StringRes.map_layer_radar_precipitation);
        }
        return mapLayerRadarPrecipitation;
    }

    public static String getMapLayerSatelliteClouds() {
        if (mapLayerSatelliteClouds == null) {
            mapLayerSatelliteClouds = App.getContext().getString(StringRes.map_layer_satellite_clouds);
        }
        return mapLayerSatelliteClouds;
    }

    public static String getMapLayerTraffic() {
        if (mapLayerTraffic == null) {
            mapLayerTraffic = App.getContext().getString(StringRes.map_layer_traffic);
        }
        return mapLayerTraffic;
    }

    @SerializedName("type")
    public int type;

    @SerializedName("mapType")
    public String mapType = "Normal";

    @SerializedName("showAds")
    public boolean showAds;

    @SerializedName("defaultLayer")
    public String defaultLayer;

    @SerializedName("defaultOverlays")
    public List<String> defaultOverlays;

    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets = new ArrayList<>();

    /**
     * Keys saved state per map type, e.g. type 3 gives "map_config_3", so each type keeps its own
     * entry.
     */
    private String getPersistenceKey() {
        return String.format("map_config_%s", Integer.valueOf(type));
    }

    /**
     * Reads entity from persistence.
     * If no persisted entity present, returns this object
     */
    public MapConfig fromPersistence() {

        String persisted = Prefs.getPref(getPersistenceKey(), null);

        if (persisted != null) {

            // Decodes base64 string
            byte[] persistedBytes = Base64.decode(persisted, Base64.DEFAULT);

            // Prepares data for parcel read
            Parcel persistedParcel = Parcel.obtain();
            persistedParcel.unmarshall(persistedBytes, 0, persistedBytes.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // the fields are read.
            persistedParcel.setDataPosition(0);

            // Retrieves object from parcel
            readPersistedFromParcel(persistedParcel);

            // Releases parcel
            persistedParcel.recycle();
        }

        // Returns this even when nothing was saved, leaving Gson-loaded values untouched; when an
        // entry exists, the four saved fields overwrite the current ones.
        return this;
    }

    public Advertising.AdTarget getAdTarget() {
        // Only the first target is used; a null or empty list yields null.
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    /**
     * Persists current object to a key-value storage
     */
    public void persist(boolean updatePersisted) {

        final String key = getPersistenceKey();
        final boolean exists = Prefs.exists(key);

        if (updatePersisted || !exists) {

            // Prepares parcel
            Parcel out = Parcel.obtain();
            writePersistedToParcel(out);

            // Converts parcel to byte[]
            byte[] bytes = out.marshall();
            out.recycle();

            // Saves base64 encoded string in prefs
            Prefs.setPref(key, Base64.encodeToString(bytes, 0));
        }
    }

    private void writePersistedToParcel(Parcel dest) {

        dest.writeInt(this.type);
        dest.writeString(this.mapType);
        dest.writeString(this.defaultLayer);
        dest.writeStringList(this.defaultOverlays);
    }

    /**
     * Must mirror writePersistedToParcel field for field; this format differs from the full
     * parcel, so the two readers cannot be swapped.
     */
    private void readPersistedFromParcel(Parcel in) {

        this.type = in.readInt();
        this.mapType = in.readString();
        this.defaultLayer = in.readString();
        this.defaultOverlays = new ArrayList<>();
        in.readStringList(this.defaultOverlays);
    }


    public MapConfig() {
    }

    public MapConfig(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The full form adds showAds as an int and the adTargets list, read with AdTarget's CREATOR in
     * the same order writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {

        this.type = in.readInt();
        this.mapType = in.readString();
        this.showAds = in.readInt() == 1;
        this.defaultLayer = in.readString();
        this.defaultOverlays = new ArrayList<>();
        in.readStringList(this.defaultOverlays);
        this.adTargets = new ArrayList<>();
        in.readTypedList(this.adTargets, Advertising.AdTarget.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.type);
        dest.writeString(this.mapType);
        dest.writeInt(this.showAds ? 1 : 0);
        dest.writeString(this.defaultLayer);
        dest.writeStringList(this.defaultOverlays);
        dest.writeTypedList(this.adTargets);
    }

    public static final Parcelable.Creator<MapConfig> CREATOR = new Parcelable.Creator<MapConfig>() {
        @Override
        public MapConfig createFromParcel(Parcel in) {
            return new MapConfig(in);
        }

        @Override
        public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };
}
