// Stand-in for Urban Airship's com.urbanairship.UAirship (Airship Android SDK, not served here): the SDK singleton;
// it flies once takeOff has been called (the options' credentials are not checked: no Airship server is reached) and then hands out its PushManager.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static volatile UAirship sharedAirship;

    private final PushManager pushManager = new PushManager();

    private UAirship() {
    }

    public static synchronized void takeOff(Application application) {
        if (sharedAirship == null) {
            sharedAirship = new UAirship();
        }
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        takeOff(application);
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
