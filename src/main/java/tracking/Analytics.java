/*
 * A single shared instance forwards screen activation and deactivation to the Facebook
 * AppEventsLogger, using the app id set through setFacebookAppId.
 */
package tracking;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

/** Facebook app events (activation/deactivation of the app's screens), once the Facebook app id is known. */
public final class Analytics {
    private static final Analytics instance = new Analytics();

    private String facebookAppId;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void trackAppActivation(Activity activity) {
        // Until an app id is set, both tracking calls do nothing; the id can be replaced at any
        // time.
        if (facebookAppId != null) {
            AppEventsLogger.activateApp(activity, facebookAppId);
        }
    }

    public void trackAppDeactivation(Activity activity) {
        if (facebookAppId != null) {
            AppEventsLogger.deactivateApp(activity, facebookAppId);
        }
    }
}
