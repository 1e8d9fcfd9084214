// Stand-in for OneSignal's com.onesignal.OneSignal (OneSignal Android SDK 4.x, not served here): only the two
// handler interfaces the app implements (OneSignalPushReceiver).
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }
}
