// Stand-in for Urban Airship's com.urbanairship.push.PushManager (Airship Android SDK): the push side of UAirship. It
// keeps the push token handed over by AirshipFirebaseIntegration; the channel id stays null, as no Airship server
// registers a channel for this device here.
package com.urbanairship.push;

public class PushManager {
    private volatile String channelId;
    private volatile String pushToken;

    public String getChannelId() {
        return channelId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void onTokenChanged(String token) {
        pushToken = token;
    }
}
