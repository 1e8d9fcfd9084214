// Stand-in for OneSignal's com.onesignal.OSNotificationOpenedResult (OneSignal Android SDK 4.x): what the opened
// handler gets when the user taps a push.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
