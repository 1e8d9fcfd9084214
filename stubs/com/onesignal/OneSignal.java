// Stand-in for OneSignal's com.onesignal.OneSignal (OneSignal Android SDK 4.x, not served here): the two handler
// interfaces the app implements (OneSignalPushReceiver) and the calls that start the SDK and set the device's tags.
// No OneSignal server is reached: tags are kept here, and the device gets no OneSignal user id. A tapped push is handed
// in through handleNotificationOpen (in the SDK, its notification-open activity calls it).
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

    /** The user tapped the push: the app's opened handler gets it. */
    public static void handleNotificationOpen(OSNotification notification) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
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
