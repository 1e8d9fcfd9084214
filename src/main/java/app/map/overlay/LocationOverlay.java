/*
 * Shows one location on the map as a marker plus a feature overlay (distance rings or nothing) and
 * moves the camera to it. The location comes from saved instance state or from locationSource.
 * When listeners are registered, the overlay either requests a location or refreshes its marker
 * and feature, animating the camera only if the location changed. Camera moves wait in
 * pendingAnimation until the surface has a non-zero size and are replayed in onSurfaceChanged.
 * Changes to the distance unit and the integer zoom level rebuild the feature overlay at the
 * location, and a click on the location while no marker is shown cycles the feature.
 */
package app.map.overlay;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;

import app.res.Drawable2;
import app.location.GeoOverlay;
import app.location.LocationControl;
import app.mapapi.GoogleMapWrapper;
import app.overlay.controller.OverlayController;
import app.overlay.controller.OverlayFeatureListener;
import app.units.DistanceUnit;
import app.units.UnitSetting;
import app.units.UnitSettingsAdapter;
import app.units.UnitSettingsListener;
import app.util.Logger;
import app.map.core.ServiceLocator;
import overlay.Overlay;
import overlay.OverlayType;

class LocationOverlay extends BaseOverlay implements RegionFilter, LocationControl, OverlayFeatureListener
{

    /**
     * Bundle key under which the location is saved and restored.
     */
    private static final String LOCATION_STATE_KEY = LocationOverlay.class.getSimpleName() + "_location";

    private final GeoOverlay locationSource;
    private final OverlayController locationPreferences;
    private final UnitSetting distanceUnitSource;
    private final ServiceLocator services;

    /**
     * The feature that the next click cycles from; updateFeature sets it to the type after the one
     * it shows.
     */
    private OverlayType feature = OverlayType.RINGS;
    private DistanceUnit distanceUnit;

    private WSIMapLocation location;
    /**
     * Integer zoom at the last viewport change; -1 makes the first change rebuild the feature
     * overlay.
     */
    private int lastLevel = -1;
    private Marker marker = null;
    private Overlay locationOverlay;
    private boolean pendingAnimation = false;
    /**
     * Kept so that a deferred animation is replayed with the mode it was requested with.
     */
    private int cameraMode = 1;
    private boolean pendingRecenter;

    /**
     * On a unit change, re-adds the feature overlay at the location with the new unit, so distance
     * rings are redrawn in that unit.
     */
    private final UnitSettingsListener distanceUnitListener = new UnitSettingsAdapter()
    {

        @Override
        public void onDistanceUnitChanged(final DistanceUnit unit)
        {
            super.onDistanceUnitChanged(unit);
            Logger.debug(tag, "onDistanceUnitChanged :: distanceUnit = " + unit);
            distanceUnit = unit;
            if (location != null && locationOverlay != null)
            {
                locationOverlay.removeFromMap();
                locationOverlay.addToMap(context, distanceUnit, host.getMap(), location.getLatLng(), services, getZIndex(), isVisible());
            }
        }

    };

    /**
     * Starts with the NOTHING overlay, so locationOverlay is set before any setVisible, setZIndex
     * or onDestroy call.
     */
    LocationOverlay(final Context context, final GeoOverlay locationSource, final ServiceLocator services)
    {
        super(context);
        this.locationSource = locationSource;
        this.services = services;
        locationPreferences = services.get(OverlayController.class);
        distanceUnitSource = services.get(UnitSetting.class);
        distanceUnit = distanceUnitSource.getDistanceUnit();
        locationOverlay = OverlayType.NOTHING.createOverlay();
    }

    private void updateMarkerAtLocation()
    {
        if (location == null)
        {
            return;
        }
        addLocationMarker(location.getLatLng());
    }

    /**
     * Removes the previous marker before adding a new one, so at most one marker exists. It adds
     * nothing when the host is missing or not attached, and in that case leaves marker null.
     */
    private void addLocationMarker(final LatLng coordinates)
    {
        if (host != null)
        {
            GoogleMap map = host.getMap();
            removeMarker();
            if (host.isAttached())
            {
                // An anchor of 0.5, 0.5 centres the icon on the coordinates instead of placing its
                // bottom edge there.
                marker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(coordinates)
                    .icon(BitmapDescriptorFactory.fromResource(markerIconRes())));
                marker.setTag("pin");
            }
        }
    }

    /**
     * Centres the camera on a valid location. Once the map has loaded it keeps the wrapper's zoom
     * level. Before that it fits a box of 0.47 degrees latitude and 1.08 degrees longitude on each
     * side; for example, (40, -75) gives (39.53, -76.08) to (40.47, -73.92) with zero padding. Any
     * RuntimeException, including a failed cast of the host or a bounds update the map cannot
     * apply yet, is logged, and the camera stays where it is.
     */
    private void animateCameraToLocation(final int cameraMode)
    {
        if (location != null && isValidLocation(location.getLatLng()))
        {
            Logger.debug(tag, "animateMapCameraToCurrentLocationGeoCoordinatesIfNecessary :: mLocation = " + location + location.getLatLng());
            try
            {
                LatLng target = location.getLatLng();
                MapOverlayHost overlayHost = host;
                GoogleMapWrapper mapWrapper = (GoogleMapWrapper) overlayHost;
                if (mapWrapper.isMapLoaded())
                {
                    host.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(location.getLatLng(), mapWrapper.getZoomLevel()));
                }
                else
                {
                    // frame a fixed area around the location until the map has loaded
                    host.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder()
                        .include(new LatLng(target.latitude - 0.47,
                            target.longitude - 1.08))
                        .include(new LatLng(target.latitude + 0.47,
                            target.longitude + 1.08))
                        .build(), 0));
                }
            }
            catch (RuntimeException e)
            {
                Logger.error(tag, "animateMapCameraToCurrentLocationGeoCoordinates :: error while trying to move map camera " +
                    "position", e);
            }
        }
        else
        {
            Logger.warn(tag, "animateMapCameraToCurrentLocationGeoCoordinates :: won't move map camera, location is not set");
        }
    }

    /**
     * Moves the camera now if the surface has a size; otherwise it sets pendingAnimation so that
     * onSurfaceChanged replays the request.
     */
    private void requestAnimation(final int cameraMode)
    {
        this.cameraMode = cameraMode;
        if (height > 0 && width > 0)
        {
            pendingAnimation = false;
            animateCameraToLocation(cameraMode);
        }
        else
        {
            pendingAnimation = true;
        }
    }

    /**
     * Requires a non-null location; the current device location gets the heading marker and any
     * other location gets the plain one.
     */
    private int markerIconRes()
    {
        return location.isCurrentLocation() ? Drawable2.MARKER_HEADING : Drawable2.MARKER_PLAIN;
    }

    /**
     * Shows rings only when location preferences are available and enabled, and NOTHING otherwise.
     * It needs a location and a distance unit, and does nothing without them.
     */
    private void updateFeature()
    {
        if (location != null && distanceUnit != null)
        {
            OverlayType feature;
            if (locationPreferences.isAvailable() && locationPreferences.isEnabled())
            {
                feature = OverlayType.RINGS;
            }
            else
            {
                feature = OverlayType.NOTHING;
            }
            setOverlay(feature.createOverlay());
            this.feature = feature.getNext();
        }
    }

    /**
     * Sets the starting point for a click cycle: RINGS when preferences are unavailable, and the
     * type after RINGS when they are available.
     */
    private void prepareFeature()
    {
        OverlayType feature;
        if (!locationPreferences.isAvailable())
        {
            feature = OverlayType.RINGS;
        }
        else if (locationPreferences.isAvailable())
        {
            feature = OverlayType.RINGS.getNext();
        }
        else
        {
            return;
        }
        this.feature = feature;
    }

    /**
     * Rejects null and the exact point (0, 0), so (0, 5) passes but (0, 0) does not.
     */
    private static boolean isValidLocation(final LatLng coordinates)
    {
        return coordinates != null && (coordinates.latitude != 0d || coordinates.longitude != 0d);
    }

    private void removeMarker()
    {
        if (marker != null)
        {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Removes the current feature overlay from the map before adding the new one at the location.
     * It needs host and location to be non-null.
     */
    private void setOverlay(final Overlay overlay)
    {
        if (locationOverlay != null)
        {
            locationOverlay.removeFromMap();
        }
        locationOverlay = overlay;
        overlay.addToMap(context, distanceUnit, host.getMap(), location.getLatLng(), services, getZIndex(), isVisible());
    }

    /**
     * With no location yet, asks the source for one. With a stored location, adopts the source's
     * current location if it differs, refreshes the marker and feature, and moves the camera only
     * on a change.
     */
    @Override
    protected void registerListeners()
    {
        super.registerListeners();
        distanceUnitSource.addListener(distanceUnitListener);
        locationPreferences.addListener(this);
        locationSource.addListener(this);
        host.setRegionFilter(this);
        if (location == null)
        {
            locationSource.requestLocation();
        }
        else
        {
            WSIMapLocation currentLocation = locationSource.getLocation();
            boolean changed = false;
            if (!location.equals(currentLocation))
            {
                location = currentLocation;
                changed = true;
            }
            updateMarkerAtLocation();
            updateFeature();
            if (changed)
            {
                requestAnimation(1);
            }
        }
    }

    @Override
    protected void unregisterListeners()
    {
        super.unregisterListeners();
        host.removeRegionFilter(this);
        distanceUnitSource.removeListener(distanceUnitListener);
        locationPreferences.removeListener(this);
        locationSource.removeListener(this);
    }

    /**
     * Toggles map interaction on the host, and shows the marker at the location or removes it.
     */
    @Override
    public void setLocationEnabled(final boolean enabled)
    {
        host.setInteractive(enabled);
        if (enabled)
        {
            updateMarkerAtLocation();
        }
        else
        {
            removeMarker();
        }
    }

    /**
     * Consumes the click only when the region contains the location and no marker is shown; it
     * then advances the feature through cycle() and returns true.
     */
    @Override
    public boolean contains(final LatLng coordinates, final LatLngBounds region)
    {
        Logger.debug(tag, "onMapClick :: point = " + coordinates + "; region = " + region);
        if (region != null && location != null && region.contains(location.getLatLng()) && marker == null)
        {
            prepareFeature();
            feature = feature.cycle(locationPreferences, location.isCurrentLocation());
            return true;
        }
        return false;
    }

    @Override
    public void onFeatureChanged(final OverlayType featureType)
    {
        Logger.debug(tag, "onWSIMapLocationBasedOverlayFeatureChanged :: feature = " + featureType);
        updateFeature();
    }

    /**
     * Chooses the rings overlay before the base attach runs when preferences are available and
     * enabled; otherwise the current overlay is kept.
     */
    @Override
    public void attach(final MapOverlayHost host)
    {
        if (locationPreferences.isAvailable() && locationPreferences.isEnabled())
        {
            locationOverlay = OverlayType.RINGS.createOverlay();
        }
        super.attach(host);
    }

    @Override
    public void onSurfaceChanged(final int width, final int height)
    {
        super.onSurfaceChanged(width, height);
        if (pendingAnimation)
        {
            requestAnimation(cameraMode);
        }
    }

    /**
     * Returns null whenever no marker is on the map, even when a location is known.
     */
    @Override
    public LatLng getLocationPosition()
    {
        return (marker != null) ? marker.getPosition() : null;
    }

    /**
     * Removes the feature overlay and marker, then swaps in a NOTHING overlay so that later
     * visibility or z-index calls do not touch the removed one.
     */
    @Override
    public void onDestroy()
    {
        locationOverlay.removeFromMap();
        locationOverlay = OverlayType.NOTHING.createOverlay();
        removeMarker();
        location = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putParcelable(LOCATION_STATE_KEY, location);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The restored location may be null if none was saved; registerListeners then requests a new
     * one.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        location = savedInstanceState.getParcelable(LOCATION_STATE_KEY);
    }

    @Override
    public void setVisible(final boolean visible)
    {
        super.setVisible(visible);
        if (marker != null)
        {
            marker.setVisible(visible);
        }
        locationOverlay.setLboVisible(visible);
    }

    /**
     * The feature overlay takes the same z-index as this overlay.
     */
    @Override
    public void setZIndex(final float zIndex)
    {
        super.setZIndex(zIndex);
        locationOverlay.setLboZIndex(zIndex);
    }

    /**
     * Rebuilds the feature overlay only when the integer zoom level changes and invalidates it on
     * every viewport change. lastLevel is updated even without a location, so the next change is
     * compared against the current level.
     */
    @Override
    public void onViewportChanged(final MapCameraPosition position)
    {
        super.onViewportChanged(position);
        if (location != null && locationOverlay != null)
        {
            if (position.getZoom() != lastLevel)
            {
                locationOverlay.removeFromMap();
                locationOverlay.addToMap(context, distanceUnit, host.getMap(), location.getLatLng(), services, getZIndex(), isVisible());
            }
            locationOverlay.invalidate();

            // A pending recentre fires once the camera target equals the location exactly, and it
            // is then cleared.
            if (pendingRecenter && position.getTarget().equals(location.getLatLng()))
            {
                pendingRecenter = false;
                requestAnimation(1);
            }
        }
        lastLevel = position.getZoom();
    }

}
