/*
 * Mutable holder for a map camera snapshot: set and reset overwrite all seven fields, isValid
 * requires a target and a visible region, and equals and hashCode compare every field, floats by
 * their bit pattern.
 */
package app.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Mutable, so its hashCode changes after set or reset; an instance used as a hash key must not be
 * modified while stored.
 */
public final class MapCameraPosition {
    private float mBearing;
    private LatLng mTarget;
    private float mTilt;
    private int mZoom;
    private int mTilesZoom;
    private float mPreciseZoom;
    private LatLngBounds mVisibleRegion;


    public float getPreciseZoom() {
        return mPreciseZoom;
    }


    public LatLng getTarget() {
        return mTarget;
    }


    public int getTilesZoom() {
        return mTilesZoom;
    }


    public LatLngBounds getVisibleRegion() {
        return mVisibleRegion;
    }


    public int getZoom() {
        return mZoom;
    }

    /**
     * floatToIntBits makes NaN equal to NaN and 0.0f differ from -0.0f, unlike ==.
     */
    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) {
            return true;
        }
        if (pObject == null) {
            return false;
        }
        if (MapCameraPosition.class != pObject.getClass()) {
            return false;
        }
        MapCameraPosition other = (MapCameraPosition) pObject;
        if (Float.floatToIntBits(mBearing) != Float.floatToIntBits(other.mBearing)) {
            return false;
        }
        if (Float.floatToIntBits(mPreciseZoom) != Float.floatToIntBits(other.mPreciseZoom)) {
            return false;
        }
        if (mTarget == null) {
            if (other.mTarget != null) {
                return false;
            }
        } else if (!mTarget.equals(other.mTarget)) {
            return false;
        }
        if (mTilesZoom != other.mTilesZoom) {
            return false;
        }
        if (Float.floatToIntBits(mTilt) != Float.floatToIntBits(other.mTilt)) {
            return false;
        }
        if (mVisibleRegion == null) {
            if (other.mVisibleRegion != null) {
                return false;
            }
        } else if (!mVisibleRegion.equals(other.mVisibleRegion)) {
            return false;
        }
        if (mZoom != other.mZoom) {
            return false;
        }
        return true;
    }

    /**
     * No validation; a null target or region is stored as given and makes isValid false.
     */
    public void set(float pBearing, LatLng pTarget, float pTilt,
             int pZoom, int pTilesZoom, float pPreciseZoom,
             LatLngBounds pVisibleRegion) {

        this.mBearing = pBearing;
        this.mTarget = pTarget;
        this.mTilt = pTilt;
        this.mZoom = pZoom;
        this.mTilesZoom = pTilesZoom;
        this.mPreciseZoom = pPreciseZoom;
        this.mVisibleRegion = pVisibleRegion;
    }

    /**
     * Zoom, tilt and bearing are not checked, so all-zero values still count as valid when target
     * and region are set.
     */
    public boolean isValid() {
        return mTarget != null && mVisibleRegion != null;
    }

    /**
     * Afterwards isValid is false until the next set with a target and region.
     */
    public void reset() {
        this.mBearing = 0;
        this.mTarget = null;
        this.mTilt = 0;
        this.mZoom = 0;
        this.mTilesZoom = 0;
        this.mPreciseZoom = 0;
        this.mVisibleRegion = null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(mBearing);
        result = prime * result + Float.floatToIntBits(mPreciseZoom);
        result = prime * result + ((mTarget == null) ? 0 : mTarget.hashCode());
        result = prime * result + mTilesZoom;
        result = prime * result + Float.floatToIntBits(mTilt);
        result = prime * result + ((mVisibleRegion == null) ? 0 : mVisibleRegion.hashCode());
        result = prime * result + mZoom;
        return result;
    }

    @Override
    public String toString() {
        return MapCameraPosition.class.getSimpleName() + " [mBearing=" + mBearing + ", mTarget="
                + mTarget + ", mTilt=" + mTilt + ", mZoom=" + mZoom + ", mTilesZoom=" + mTilesZoom
                + ", mPreciseZoom=" + mPreciseZoom + ", mVisibleRegion=" + mVisibleRegion + "]";
    }

}
