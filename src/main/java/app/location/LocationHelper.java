/*
 * Keeps one process-wide helper holding a weak reference to the connected activity, the last
 * location fix and a queue of listeners waiting for a result. initLocation queues a listener, then
 * asks for permission, goes straight to requestLocation, or answers at once when no activity is
 * connected. The permission and settings answers come back through onRequestPermissionResult and
 * onActivityResult, which lead either to requestLocation or to notifyListeners. requestLocation
 * uses the last known fix of the GPS or network provider if it is under ten minutes old, and
 * otherwise waits for a single update on the main looper.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The device location for "My Location": asks for the location permission (and for location to be switched on),
 * keeps the last fix and tells the waiting listeners once a fix, or the lack of one, is known.
 * The connected activity forwards its permission and activity results here.
 */
public final class LocationHelper {

    /**
     * Carries no result: the listener reads getLocation or isLocationUpToDate itself, and the
     * location may be null or old when no fix could be obtained.
     */
    public interface LocationInitListener {
        void onInit();
    }

    /**
     * The activity must forward its results with these codes; both handlers return false for any
     * other code so the activity can handle it itself.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 7001;
    private static final int REQUEST_LOCATION_SETTINGS = 7002;
    // a fix older than this is not up to date
    private static final long MAX_LOCATION_AGE_MILLIS = 10 * 60 * 1000L;
    /**
     * Both are requested, and hasPermission accepts either one.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    private static LocationHelper instance;

    /**
     * Weak, so the static helper does not keep a finished activity alive; getActivity returns null
     * once it is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced only by non-null fixes and never cleared, so a fix survives across requests.
     */
    private Location location;
    /**
     * A listener added twice is called twice; notifyListeners empties the list after each result.
     */
    private final List<LocationInitListener> listeners = new ArrayList<>();
    private LocationListener updateListener;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /** The location permission was granted outside this helper: go on with a waiting request. */
    public static void locationPermissionGranted() {
        LocationHelper helper = getInstance();
        Activity activity = helper.getActivity();
        if (activity != null && !helper.listeners.isEmpty()) {
            helper.requestLocation(activity);
        }
    }

    public void connect(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only the connected activity can disconnect, so a late call from an older activity after a
     * newer connect is ignored. Queued listeners stay queued.
     */
    public void disconnect(Activity activity) {
        if (getActivity() == activity) {
            stopUpdates(activity);
            activityRef = null;
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Compares wall-clock time with the fix time: a fix taken 9 minutes ago gives 540000 < 600000,
     * up to date; one taken exactly 10 minutes ago is not.
     */
    public boolean isLocationUpToDate() {
        return location != null && System.currentTimeMillis() - location.getTime() < MAX_LOCATION_AGE_MILLIS;
    }

    public void initLocation(LocationInitListener listener) {
        // Queued first, so even the immediate notifyListeners on the next line reaches this
        // listener.
        listeners.add(listener);
        Activity activity = getActivity();
        if (activity == null) {
            notifyListeners();
        } else if (!hasPermission(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        } else {
            requestLocation(activity);
        }
    }

    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return false;
        }
        Activity activity = getActivity();
        boolean granted = false;
        // Any single grant is enough, so coarse alone counts; an empty grantResults array leaves
        // granted false and the listeners are notified without a fix.
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        if (activity != null && granted) {
            requestLocation(activity);
        } else {
            notifyListeners();
        }
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) {
            return false;
        }
        Activity activity = getActivity();
        // Decides by checking the providers again, not by resultCode; if location is still off the
        // listeners are notified instead of the settings screen being opened again.
        if (activity != null && getProvider(activity) != null) {
            requestLocation(activity);
        } else {
            notifyListeners();
        }
        return true;
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * GPS is preferred over network; null means neither is enabled, which requestLocation treats
     * as location switched off.
     */
    private static String getProvider(Context context) {
        LocationManager manager = getLocationManager(context);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocation(Activity activity) {
        // Checked again because the permission can change between the request and this call.
        if (!hasPermission(activity)) {
            notifyListeners();
            return;
        }
        String provider = getProvider(activity);
        if (provider == null) {
            // location is switched off: let the user switch it on, the answer comes to onActivityResult
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            return;
        }
        LocationManager manager = getLocationManager(activity);
        // A null last-known fix keeps the earlier stored one, which may still count as up to date
        // below.
        Location lastKnown = manager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            location = lastKnown;
        }
        if (isLocationUpToDate()) {
            notifyListeners();
            return;
        }
        // Drops any earlier single-update listener so only one request is outstanding.
        stopUpdates(activity);
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                location = newLocation;
                notifyListeners();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            // Location switched off while waiting: the listeners are told without a new fix.
            @Override
            public void onProviderDisabled(String provider) {
                notifyListeners();
            }
        };
        // Callbacks, and so the listeners, run on the main thread.
        manager.requestSingleUpdate(provider, updateListener, Looper.getMainLooper());
    }

    private void stopUpdates(Context context) {
        if (updateListener != null) {
            getLocationManager(context).removeUpdates(updateListener);
            updateListener = null;
        }
    }

    private void notifyListeners() {
        // Copying and clearing before calling lets a listener call initLocation again and be
        // queued for the next result instead of joining this loop.
        List<LocationInitListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        for (LocationInitListener listener : waiting) {
            listener.onInit();
        }
    }
}
