// Stand-in for Urban Airship's com.urbanairship.push.fcm.AirshipFirebaseIntegration (Airship FCM module, not served
// here): the app's FirebaseMessagingService hands FCM tokens and messages to Airship through it. A new token goes to
// the PushManager of a flying Airship; a message is where Airship would post its notification, which no app code
// receives, so nothing is shown.
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;

public class AirshipFirebaseIntegration {

    public static void processMessageSync(Context context, RemoteMessage message) {
    }

    public static void processNewToken(Context context, String token) {
        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().onTokenChanged(token);
        }
    }
}
