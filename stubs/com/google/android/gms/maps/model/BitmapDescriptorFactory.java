// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps).
// fromBitmap copies the bitmap, as the real one hands it to the renderer: callers may reuse theirs.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Real needs initialised maps; this doesn't.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(image.getConfig(), false), 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
