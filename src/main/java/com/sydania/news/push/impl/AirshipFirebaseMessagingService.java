package com.sydania.news.push.impl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import airship.AirshipPush;

public class AirshipFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Pass the message to Airship
        AirshipPush.processMessage(getApplicationContext(), message);
    }

    @Override
    public void onNewToken(String token) {
        // Pass the updated push token to Airship
        AirshipPush.processNewToken(getApplicationContext(), token);
    }
}
