package app.playservices;

import android.content.Context;
import android.content.pm.PackageManager;

public class GmsChecker {
    /**
     * Cached results are held in static Booleans; null means not checked yet. Access is
     * unsynchronized, so concurrent first calls may each run a check, and all of them store the
     * same value.
     */
    private static Boolean gmsLoaded;
    private static Boolean gmsClassFound;
    private static Boolean playStoreFound; // play store application

    /**
     * Tells whether GMS classes are available to the application. The result is cached.
     *
     * @return {@code true} if GMS classes are available and {@code false} otherwise.
     */
    public static boolean isGmsLoaded() {
        if (gmsLoaded == null) {
            // GMS classes are not touched unless the class probe succeeded.
            if (!isGmsClassFound()) {
                gmsLoaded = false;
            }
            else try {
                // keeps the ClassNotFoundException handler valid for the compiler
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                gmsLoaded = true;
            } catch (ClassNotFoundException ignore) {
                gmsLoaded = false;
            }
        }
        return gmsLoaded;
    }

    /**
     * Returns Play Services status.
     *
     * @param context environment execution context.
     * @return real status if GMS class found in classpath, else -1.
     */
    public static int getGmsStatus(Context context) {
        // Probing first keeps PlayServices, which references GMS types, unused when those types
        // are absent. -1 marks that case.
        if (isGmsClassFound()) return PlayServices.checkAvailability(context);
        else return -1;
    }

    /** @return {@code true} if the GMS utility class is found in the classpath, else {@code false}. */
    public static boolean isGmsClassFound() {
        // checked once, then cached
        if (gmsClassFound == null) {
            try {
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                gmsClassFound = true;
            }
            catch (ClassNotFoundException ignore) {
                gmsClassFound = false;
            }
            catch (NoClassDefFoundError ignore) {
                gmsClassFound = false;
            }
        }
        return gmsClassFound;
    }

    public static boolean hasPlayStore(Context context) {
        if (playStoreFound == null) {
            // Either store package name counts. The result is cached for the life of the process,
            // so a store installed later is not noticed.
            playStoreFound = isPackageInstalled(context, "com.android.vending") || isPackageInstalled(context, "com.google.market");
        }
        return playStoreFound;
    }

    private static boolean isPackageInstalled(Context context, String pack) {
        try {
            // Flag 0 requests no extra package details; only the lookup's success matters.
            context.getPackageManager().getPackageInfo(pack, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
