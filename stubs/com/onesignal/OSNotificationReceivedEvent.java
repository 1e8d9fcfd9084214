// Stand-in for OneSignal's com.onesignal.OSNotificationReceivedEvent (OneSignal Android SDK 4.x): what the remote
// notification handler gets for an incoming push.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
