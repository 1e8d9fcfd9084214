package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.sydania.news.App;

/** The device location: the last known fix, once the user has granted the location permission. */
public final class LocationHelper {
    private static final LocationHelper instance = new LocationHelper();

    private boolean permissionGranted;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /** Re-reads whether the app holds a location permission. */
    public static void locationPermissionGranted() {
        Context context = App.getContext();
        instance.permissionGranted =
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    public Location getLocation() {
        locationPermissionGranted();
        if (!permissionGranted) {
            return null;
        }
        LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
