// Stand-in for OneSignal's com.onesignal.OSDeviceState (OneSignal Android SDK 4.x): the device's push registration.
// The user id comes from the OneSignal server, which isn't reached here, so it stays null.
package com.onesignal;

public class OSDeviceState {
    OSDeviceState() {
    }

    public String getUserId() {
        return null;
    }
}
