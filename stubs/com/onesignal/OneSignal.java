// Stand-in for OneSignal's com.onesignal.OneSignal (OneSignal Android SDK 4.x, not served here): the two handler
// interfaces the app implements (OneSignalPushReceiver) and the calls that start the SDK and set the device's tags.
// No OneSignal server is reached: tags are kept here, and the device gets no OneSignal user id.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static Context appContext;
    private static String appId;
    private static OSNotificationOpenedHandler notificationOpenedHandler;
    private static final Map<String, String> tags = new HashMap<>();

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void deleteTag(String key) {
        tags.remove(key);
    }

    /** Null until the SDK is initialised (context and app id). */
    public static OSDeviceState getDeviceState() {
        return appContext != null && appId != null ? new OSDeviceState() : null;
    }
}
