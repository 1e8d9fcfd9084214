// Stand-in for Urban Airship's com.urbanairship.push.PushManager (Airship Android SDK): the push side of UAirship.
// The channel id stays null, as no Airship server registers a channel for this device here.
package com.urbanairship.push;

public class PushManager {
    private volatile String channelId;

    public String getChannelId() {
        return channelId;
    }
}
