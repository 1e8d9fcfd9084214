/*
 * Checks that a new FCM token passed to AirshipFirebaseMessagingService's onNewToken becomes
 * Airship's push token. The test runs under a plain Application.
 */
package com.sydania.news.push.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirshipFirebaseMessagingServiceTest {

    @Test
    public void newFcmTokenIsHandedToAirship() {
        // takeOff must come first, because UAirship.shared is only available after it.
        UAirship.takeOff(RuntimeEnvironment.getApplication());

        Robolectric.setupService(AirshipFirebaseMessagingService.class).onNewToken("fcm-token-1");

        assertEquals("fcm-token-1", UAirship.shared().getPushManager().getPushToken());
    }
}
