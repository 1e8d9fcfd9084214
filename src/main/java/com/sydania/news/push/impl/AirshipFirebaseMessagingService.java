/*
 * Firebase messaging service that forwards each incoming push message and each refreshed
 * registration token to the Airship SDK, always passing the application context.
 */
package com.sydania.news.push.impl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

public class AirshipFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Pass the message to Airship
        AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
    }

    @Override
    public void onNewToken(String token) {
        // Pass the updated push token to Airship
        AirshipFirebaseIntegration.processNewToken(getApplicationContext(), token);
    }
}
