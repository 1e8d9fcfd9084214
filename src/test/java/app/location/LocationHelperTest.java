/*
 * Robolectric test of LocationHelper's permission flow. A GPS fix is seeded in the shadow
 * LocationManager, then initLocation asks for permission instead of running its callback. The
 * callback runs once for each permission answer, whether denied or granted, but a location is
 * available only after a grant.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationHelperTest {

    @Test
    public void asksForThePermissionAndDeliversTheFixOnlyWhenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the provider and seeding its last known location gives the helper a fix to
        // read.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.7);
        fix.setLongitude(-84.4);
        // The fix is stamped with the current time so that it counts as up to date below.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationHelper helper = LocationHelper.getInstance();
        helper.connect(activity);
        // A one-element array lets the lambdas increment a counter that the test can read.
        final int[] calls = {0};

        helper.initLocation(() -> calls[0]++);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Still 0 calls: the callback waits for the permission answer.
        assertEquals(0, calls[0]);
        assertTrue(helper.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        assertEquals(1, calls[0]);
        assertNull(helper.getLocation());

        helper.initLocation(() -> calls[0]++);
        request = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted in the shadow application before the result arrives, just as
        // the system does on a real grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(helper.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertEquals(2, calls[0]);
        assertEquals(33.7, helper.getLocation().getLatitude(), 0);
        assertTrue(helper.isLocationUpToDate());
        // Request code 1 is not one the helper handles, so it returns false.
        assertFalse(helper.onActivityResult(1, Activity.RESULT_OK, null));
    }
}
