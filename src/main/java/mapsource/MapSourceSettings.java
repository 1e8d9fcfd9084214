package mapsource;

import core.MapSetting;

/** Map sources: Tessera basemap, Inrix traffic and the device id Inrix requests carry. */
public interface MapSourceSettings extends MapSetting {

    String getDeviceId();

    void setDeviceId(String deviceId);

    boolean refreshDeviceIdIfExpired();

    /**
     * Tessera is immutable; derive a changed one with TesseraBuilder.
     */
    Tessera getAvailableTessera();

    InrixConfig getInrixConfig();
}
