package app.playservices;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

public class ProviderGuard {

    /**
     * Cached result of the provider class check.
     */
    private static Boolean providerPresent;

    /**
     * Checks whether {@link ProviderInstaller} is available and, if so, installs security provider updates when
     * needed.
     *
     * @param context the environment execution context
     * @return 2 if the provider is not available, otherwise the result of the installation attempt.
     */

    public static int ensureProvider(Context context) {
        // no security provider installation at all => need to inform the caller that we are in trouble
        if (!isProviderPresent()) {
            return 2;
        }
        return ProviderInstallHelper.installProvider(context);
    }

    private static boolean isProviderPresent() {
        // The check runs only once per process. ProviderInstaller is referenced only after the GMS
        // class probe passes.
        if (providerPresent == null) {
            if (!GmsChecker.isGmsClassFound()) {
                providerPresent = false;
            } else try {
                // keeps the ClassNotFoundException handler valid for the compiler
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                String providerName = ProviderInstaller.PROVIDER_NAME;
                providerPresent = true;
            } catch (ClassNotFoundException ignore) {
                providerPresent = false;
            }
        }
        return providerPresent;
    }
}
