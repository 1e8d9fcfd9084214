package app.playservices;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

/**
 * Installs security provider updates through Google Play services.
 */
class ProviderInstallHelper {
    /**
     * Returns 0 on success, 1 if Play services can be repaired by the user, and 2 if they are
     * unavailable. These are the same codes that ProviderGuard returns.
     */
    static int installProvider(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
            return 0;
        } catch (GooglePlayServicesRepairableException ignore) {
            // Google Play services can be repaired
            return 1;
        } catch (GooglePlayServicesNotAvailableException ignore) {
            // Google Play services not available
            return 2;
        }
    }

}
