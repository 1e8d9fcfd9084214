/*
 * Handles taps on OneSignal notifications. It reads the story URL, category and route from the
 * notification's extra data, records in default shared preferences that a notification was opened,
 * and starts the launcher activity, adding a deep-link path when a route is present. Every open is
 * reported to analytics with whether the app is in the foreground, even when no extra data came
 * with it.
 */
package com.sydania.news.push.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import app.analytics.AnalyticsTracker;
import app.util.AppUtils;

import org.json.JSONObject;

public class OneSignalPushReceiver implements OneSignal.OSNotificationOpenedHandler, OneSignal.OSRemoteNotificationReceivedHandler {

    @SuppressWarnings("deprecation")
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {

        JSONObject data = result.getNotification().getAdditionalData();

        if (data != null) {

            // Missing keys fall back to "unknown", which the route check below treats as no route.
            String url = data.optString("story_url", "unknown");
            String category = data.optString("category", "unknown");
            String route = data.optString("route" , "unknown");

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("NotificationOpened", true);
            editor.apply();

            if (!"unknown".equals(route)) {
                int index = route.lastIndexOf("/");
                String url_path = route.substring(0, index);
                String deep_link_path = Uri.parse(url_path).getPath() + route.substring(index);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity; CLEAR_TOP with SINGLE_TOP reuses an existing launcher
                // instance.
                Intent intent = LauncherActivity.newIntent(App.getContext(), true, 3, "push_type_regular", deep_link_path, route)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("story_url", url)
                        .putExtra("category", category);
                App.getContext().startActivity(intent);
            } else {
                Intent intent = LauncherActivity.newIntent(App.getContext(), true, 3)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("story_url", url)
                        .putExtra("category", category);
                App.getContext().startActivity(intent);
            }
        }

        AnalyticsTracker.instance.trackPushNotificationsOpen(AppUtils.AppForegrounded());
    }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        // Do nothing
    }
}
