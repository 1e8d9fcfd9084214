// Stand-in for OneSignal's com.onesignal.OSNotification (OneSignal Android SDK 4.x): a received push; holds the
// "additional data" JSON it was made with.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
