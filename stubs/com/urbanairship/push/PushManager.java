// Stand-in for Urban Airship's com.urbanairship.push.PushManager (Airship Android SDK): the push side of UAirship. It
// keeps the push token handed over by AirshipFirebaseIntegration; the channel id stays null, as no Airship server
// registers a channel for this device here. The channel's tags are kept here.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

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

    private final Set<String> tags = new HashSet<>();

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    synchronized void applyTags(Set<String> added, Set<String> removed) {
        tags.removeAll(removed);
        tags.addAll(added);
    }
}
