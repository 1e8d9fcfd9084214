package app.playservices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Thin wrapper over GoogleApiAvailability. Use it only after GmsChecker confirms that GMS classes
 * are present.
 */
public class PlayServices {

    /**
     * Returns the Google Play services availability status code for this device.
     *
     * @param context the context
     * @return Google Play services status code
     */
    public static int checkAvailability(Context context) {
        // Returns a ConnectionResult code, where SUCCESS means services are usable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Checks whether the provided Google Play services error code can be resolved by the user.
     *
     * @param errorCode the Google Play services error code
     * @return {@code true} if the error is user resolvable, {@code false} if not.
     */

    public static boolean isRecoverableError(int errorCode) {
        // Expects a code returned by checkAvailability.
        return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
    }

}
