/*
 * Keeps one Google Maps marker per radar station supplied by the status manager, restyles those
 * markers as the camera moves, and picks which station's sweeping radar layer is active. Status
 * broadcasts reach the inner receiver, which reloads the station map and calls refresh; refresh
 * runs updateMarkers and, when something changed or a refresh is forced, re-activates the focused
 * station's layer and reruns onCameraIdle. onCameraIdle picks the online station with the smallest
 * distance score for the visible bounds and hands it to activateLayer, while marker taps zoom to a
 * station's range. start must run first: it loads icons, registers the receiver and sets running,
 * and stop undoes this and clears markers. The radars map also serves as the lock around marker
 * bookkeeping.
 */
package app.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.map.WSIMapView;

import app.util.Logger;
import app.mapapi.GeoItem;
import app.res.Drawable2;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.weather.overlay.SweepArmLength;
import app.weather.overlay.SweepArmLengthUnit;
import app.weather.overlay.SweepArmSpeed;

import app.util.RadarIdUtils;
import app.util.GeoMath;

/**
 * Manages a map of RadarStations. Handles
 * displaying/selecting the radar marker closest to map center.
 * Dynamically changes marker icons based on selection, distance.
 */
public class SmartRadarManager
    implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    /**
     * Call back when radars are added or updated.
     */
    public interface Listener {
        /**
         * Called from refresh with every current station, after markers changed or a refresh was
         * forced.
         */
        void onRadarsChanged(Collection<RadarStation> radars);

        /**
         * Returning true skips the default icon, alpha and anchor styling in styleMarker;
         * bSelected is true only when the station is online and its id equals the focused layer's
         * snippet.
         */
        boolean onStyleMarker(Marker marker, RadarStation station, boolean bBigSpan, boolean bSelected);

        /**
         * When this returns true, isLargeSpan returns the last stored spanExceeded instead of
         * measuring the visible region again.
         */
        boolean checkSpan(SmartRadarManager manager, GoogleMap map);
    }

    //--------------------------------------------------------------------

    public static String radarIdFilter = "0794";

    /**
     * Besides logging, also enables the polling test thread in the receiver and the range polygons
     * drawn on the first marker pass.
     */
    public static boolean debugLogging = false;

    //   0 = entire radar
    //  whole number = km beyond range
    public static int extraRange = 0;

    // Scale entire range.
    public static double radiusScale = 0;

    // spans larger than this count as large and show the markers.
    public static double spanThreshold = 20;

    // hide inactive markers that are close to another station.
    public static boolean hideOverlapping = false;

    /**
     * Read by start only while the descriptors are still null, so changing these after the first
     * start has no effect on that instance.
     */
    public static int activeIconRes = Drawable2.radarActive;
    public static int inactiveIconRes = Drawable2.radarInactive;
    public static int selectedIconRes = Drawable2.radarSelected;

    /**
     * Built from the resource ids in start.
     */
    private BitmapDescriptor activeIcon, inactiveIcon, selectedIcon;

    private final Context context;
    /**
     * Held through weak references, so this manager alone does not keep the view or the status
     * manager reachable.
     */
    private final WeakReference<WSIMapView> mapViewRef;
    /**
     * Replaced with the status manager's map on start and on each broadcast; also the monitor used
     * to guard markersById.
     */
    private Map<String, RadarStation> radars;
    private final WeakReference<RadarStatusManager> statusManagerRef;

    private Listener listener;
    /**
     * Last result of isLargeSpan; starts true, so a cached read before any measurement counts as a
     * large span.
     */
    private boolean spanExceeded = true;
    /**
     * Gates updateMarkers, onCameraIdle and onMarkerClick; set in start and cleared in stop.
     */
    private boolean running = false;
    private final RadarReceiver receiver = new RadarReceiver();
    /**
     * One marker per station id; each marker's tag holds the same id, which lets getRadarForMarker
     * map a tap back to its station.
     */
    private final Map<String, Marker> markersById = new HashMap<>();

    //--------------------------------------------------------------------

    private class RadarReceiver extends BroadcastReceiver {
        /**
         * Position of station "0856" when polling began; the faked positions circle around it.
         */
        LatLng anchorPoint;
        /**
         * Advances by 30 degrees each tick, wrapping at 360.
         */
        int angle = 0;
        Thread pollThread;
        PollingTask pollTask;

        /**
         * Debug helper that periodically fakes changes to test stations
         * and refreshes the markers.
         */
        class PollingTask implements Runnable {

            /**
             * Interrupts any earlier poll thread before starting a new one on this same task.
             */
            public void startThread() {
                stopThread();
                pollThread = new Thread(this);
                pollThread.start();
            }

            public void stopThread() {
                if (pollThread != null) {
                    pollThread.interrupt();
                }
            }

            @Override
            public void run() {
                // Every 5 seconds station "0856" moves one degree from the anchor in the direction
                // of angle (angle 90 gives latitude +1, longitude +0) and reads offline at 0 and
                // 180; station "0854" gets range angle + 100 km, e.g. 130 at angle 30.
                while (!pollThread.isInterrupted()) {
                    try {
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    // Get fake info.
                    boolean bFakeChange = false;
                    final RadarStation myStation = radars.get("0856");
                    if (myStation != null) {
                        angle = (angle + 30) % 360;
                        double angleRad = Math.toRadians(angle);
                        double x = Math.cos(angleRad);
                        double y = Math.sin(angleRad);
                        myStation.position = new LatLng(anchorPoint.latitude + y, anchorPoint.longitude + x);
                        myStation.status = (angle == 0 || angle == 180) ? "offline" : "online";
                        bFakeChange = true;
                    }
                    RadarStation distMarker = radars.get("0854");
                    if (distMarker != null) {
                        distMarker.status = "online";
                        distMarker.rangeKm = angle + 100;
                        bFakeChange = true;
                    }
                    if (bFakeChange) {
                        // Posting runs refresh from the view's message queue instead of the poll
                        // thread, since refresh touches markers and layers.
                        getMapView().post(new Runnable() {
                            @Override
                            public void run() {
                                refresh(true);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Creates the task once, only with debug logging and more than one station; the thread
         * starts only if station "0856" exists with a position. pollTask stays set even when not
         * started, so later calls do not retry.
         */
        void ensurePolling() {
            if (debugLogging && radars != null && radars.size() > 1 && pollTask == null) {
                pollTask = new PollingTask();
                final RadarStation myStation = radars.get("0856");
                if (myStation != null) {
                    anchorPoint = myStation.position;
                    if (anchorPoint != null) {
                        pollTask.startThread();
                    }
                }
            }
        }
        /**
         * Called from start; restarts only a task that previously found an anchor.
         */
        public void resumePolling() {
            if (pollTask != null && anchorPoint != null) {
                pollTask.startThread();
            }
        }
        public void pausePolling() {
            if (pollTask != null) {
                pollTask.stopThread();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "radarStatusChanged" message forces a refresh; other messages refresh only
            // when updateMarkers reports a change.
            String radarMsg = intent.getStringExtra("radarStatus");
            boolean forceRefresh = "radarStatusChanged".equals(radarMsg);
            // Re-fetched on each broadcast so markers follow the status manager's current map.
            radars = statusManagerRef.get().getRadars();
            Logger.debug("LocalReceiver", radarMsg + " RadarStatus radars=" + radars.size());
            ensurePolling();
            SmartRadarManager.this.refresh(forceRefresh);
        }
    }

    //--------------------------------------------------------------------


    private boolean updateMarkers() {
        // Returns true when any marker was added, replaced or removed; returns false without work
        // until the map exists and the manager is running.
        boolean changed = false;
        if (getMapView().hasGoogleMap() && running) {
            GoogleMap gmap = getMapView().getGoogleMap();
            GeoItem activeLayer = getMapView().getWSIMap().getFocusedItem();
            boolean bBigSpan = isLargeSpan(gmap);
            synchronized (radars) {
                // True only on a pass that starts with no markers, so range polygons are drawn
                // once per empty marker set, including after clearMarkers.
                boolean bLoggit = markersById.size() == 0 && debugLogging;
                // check for new or update necessary
                for (RadarStation station : radars.values()) {
                    String id = station.id;
                    LatLng position = station.position;
                    Marker marker = markersById.get(id);
                    double distance;
                    boolean bUpdate;
                    if (marker == null) {
                        bUpdate = true;
                    } else {
                        // position or active state changed.
                        boolean wasActive = (marker.getZIndex() == 2);
                        distance = GeoMath.distanceKm(marker.getPosition(), position);
                        // Rebuild when the station moved more than 1 km or flipped online state; a
                        // 0.5 km drift keeps the existing marker.
                        bUpdate = distance > 1 || wasActive != station.isOnline();
                        if (bUpdate && debugLogging) {
                            if (distance > 1) {
                                Logger.debug("SmartRadarManager", String.format("Moved from %f,%f to %f,%f", marker.getPosition().latitude, marker.getPosition().longitude, station.position.latitude, station.position.longitude));
                            }
                            if (wasActive != station.isOnline()) {
                                Logger.debug("SmartRadarManager", String.format("Changed from %b to %b", wasActive, station.isOnline()));
                            }
                        }
                    }
                    if (bUpdate) {
                        changed = true;
                        // Markers are replaced rather than edited because title, snippet and
                        // zIndex are set only at creation.
                        if (marker != null) {
                            marker.remove();
                            markersById.remove(id);
                        }
                        // zIndex defines "active" status
                        RadarLayerInfo radarInfo = statusManagerRef.get().getRadarLayerInfo().get(station.id);
                        marker = gmap.addMarker(new MarkerOptions()
                            .title(radarInfo != null ? radarInfo.name : station.name)
                            .snippet(String.format("Range %d km\nLast update:\n%s",
                                station.rangeKm, station.lastUpdate))
                            .position(position)
                            .zIndex(station.isOnline() ? 2 : 1)
                        );
                        marker.setTag(station.id);
                        markersById.put(id, marker);

                        // An offline marker is hidden when any other station lies within 100 km;
                        // visibility is decided only when the marker is created.
                        if (hideOverlapping && !station.isOnline()) {
                            for (RadarStation overlapping : radars.values()) {
                                if (!overlapping.equals(station)
                                && GeoMath.distanceKm(overlapping.position, position) < 100) {
                                    // hide duplicate, too close
                                    marker.setVisible(false);
                                }
                            }
                        }
                        // Blue outlines the range scaled by radiusScale, red the normal range,
                        // green the range extended by extraRange km.
                        if (bLoggit && station.isOnline()) {
                            // Show the various ranges.
                            if (radiusScale != 0) {
                                LatLngBounds scaleRange = station.getBounds(false, roundToInt((double) station.rangeKm * radiusScale));
                                drawPolygon(gmap, scaleRange, Color.BLUE);
                            }
                            LatLngBounds normalRange = station.getBounds(true, 0);
                            drawPolygon(gmap, normalRange, Color.RED);
                            if (extraRange != 0) {
                                LatLngBounds extraRangeBounds = station.getBounds(true, extraRange);
                                drawPolygon(gmap, extraRangeBounds, Color.GREEN);
                            }
                        }
                    }
                    // Styling runs for every station on every pass, changed or not, so icons and
                    // opacity track the current selection and span.
                    if (marker != null) {
                        styleMarker(marker, station, bBigSpan, activeLayer);
                    }
                }

                // any markers to remove?
                for (String oldId : new HashSet<>(markersById.keySet())) {
                    if (!radars.containsKey(oldId)) {
                        markersById.get(oldId).remove();
                        markersById.remove(oldId);
                        changed = true;
                    }
                }
            }

            // Registered again on each pass that reaches the map.
            gmap.setOnMarkerClickListener(this);

        }
        Logger.debug("SmartRadarManager", "updateMarkers changed=" + changed);
        return changed;
    }

    /**
     * Math.round rounds halves up: 150 × 0.5 = 75.0 gives 75, 2.5 gives 3.
     */
    static private int roundToInt(double d) {
        return (int) Math.round(d);
    }

    /**
     * Draws an outline only (stroke colour, no fill) through the four corners, repeating the
     * north-west corner to close the ring.
     */
    private void drawPolygon(GoogleMap gmap, LatLngBounds radarRange, int color) {
        LatLng nw = new LatLng(radarRange.northeast.latitude, radarRange.southwest.longitude);
        LatLng se = new LatLng(radarRange.southwest.latitude, radarRange.northeast.longitude);
        gmap.addPolygon(
            new PolygonOptions().
                add(nw,
                    radarRange.northeast,
                    se,
                    radarRange.southwest,
                    nw
                ).
                strokeColor(color)
        );
    }


    /**
     * True only when each of the four corners of other lies inside bounds.
     */
    private static boolean containsAllCorners(LatLngBounds bounds, LatLngBounds other) {
        LatLng nw = new LatLng(other.northeast.latitude, other.southwest.longitude);
        LatLng se = new LatLng(other.southwest.latitude, other.northeast.longitude);

        return bounds.contains(other.northeast)
            && bounds.contains(other.southwest)
            && bounds.contains(nw)
            && bounds.contains(se);
    }

    /**
     * True when at least one corner of other lies inside bounds.
     */
    private static boolean overlaps(LatLngBounds bounds, LatLngBounds other) {
        LatLng nw = new LatLng(other.northeast.latitude, other.southwest.longitude);
        LatLng se = new LatLng(other.southwest.latitude, other.northeast.longitude);

        // If any corner of other is inside bounds, they overlap
        return bounds.contains(other.northeast) ||
            bounds.contains(other.southwest) ||
            bounds.contains(nw) ||
            bounds.contains(se);
    }
    //--------------------------------------------------------------------

    private void refresh(boolean forceRefresh) {
        // The focused layer's snippet holds a station id; if it names no station, radar is null
        // and activateLayer falls back to the filter search.
        if (updateMarkers() || forceRefresh) {
            GeoItem activeLayer = getMapView().getWSIMap().getFocusedItem();
            String id = activeLayer.getSnippet();
            RadarStation radar = radars.get(id);
            // force re-applies the layer even when it is already focused, so a changed range or
            // position reaches it.
            activateLayer(radar, true);
            onCameraIdle();
            if (listener != null) {
                listener.onRadarsChanged(radars.values());
            }
        }
    }

    /**
     * Creates a new instance for the given map view.
     *
     * @throws NullPointerException if the WSIMapView does not provide a RadarStatusManager.
     */
    public SmartRadarManager(WSIMapView mapView) throws NullPointerException {
        // Registers nothing and creates no markers; start has to be called before the manager
        // reacts to the map.
        context = mapView.getContext();
        mapViewRef = new WeakReference<>(mapView);
        RadarStatusManager rsm = mapView.getRadarStatusManager();
        Objects.requireNonNull(rsm, "Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
        statusManagerRef = new WeakReference<>(rsm);
        radars = statusManagerRef.get().getRadars();
        running = false;
    }

    /**
     * Scales the half-extents around the centre by scale, inverting factors above 1: an aspect
     * ratio of 2 becomes 0.5, halving a 10-degree span to 5 degrees, while a ratio of 0.5 stays
     * 0.5.
     */
    private LatLngBounds scaleBounds(LatLngBounds inputBounds, double scale) {
        if (scale > 1) {
            scale = 1 / scale;
        }
        LatLng center = inputBounds.getCenter();
        // scale each corner
        double deltaX = inputBounds.northeast.latitude - center.latitude;
        double deltaY = inputBounds.northeast.longitude - center.longitude;
        deltaX *= scale;
        deltaY *= scale;
        LatLng northEast = new LatLng(center.latitude + deltaX, center.longitude + deltaY);
        LatLng southWest = new LatLng(center.latitude - deltaX, center.longitude - deltaY);
        return LatLngBounds.builder().include(northEast).include(southWest).build();
    }

    /**
     * Returns the RadarStation that is associated with the given Marker.
     */
    private RadarStation getRadarForMarker(final Marker marker) {
        // The tag was set to the station id when updateMarkers created the marker.
        String radarId = (String) marker.getTag();
        synchronized (radars) {
            return radars.get(radarId);
        }
    }

    // Distance in km from the radar to the center of the visible bounds,
    // or Double.MAX_VALUE if the radar's ranges do not qualify.
    private double distanceToRadarKm(RadarStation radar, LatLngBounds bounds) {
        // Builds the range scaled by radiusScale and the range extended by extraRange km, then
        // tests them against the visible bounds.
        LatLngBounds radarRange = radar.getBounds(false, roundToInt((double)radar.rangeKm * radiusScale));
        LatLngBounds extraBounds = radar.getBounds(true, extraRange);

        // Qualifies when no corner of the extended box is visible and, with radiusScale set, the
        // view holds every corner of the scaled range, or, with radiusScale 0, the extended box
        // holds every corner of the view. The result is metres converted to km, e.g. 45,000 m
        // gives 45.0.
        boolean bOverlaps = (radiusScale != 0) ? (!overlaps(bounds, extraBounds) && containsAllCorners(bounds, radarRange)) : (!overlaps(bounds, extraBounds) && containsAllCorners(extraBounds, bounds));
        if (bOverlaps) {
            float[] dist = new float[1];
            Location.distanceBetween(radar.position.latitude, radar.position.longitude, bounds.getCenter().latitude, bounds.getCenter().longitude, dist);
            return dist[0] / 1000.0;
        }
        return Double.MAX_VALUE;
    }

    private WSIMapView getMapView() {
        return mapViewRef.get();
    }

    /**
     * Runs under the radars lock like the other marker bookkeeping.
     */
    private void clearMarkers() {
        synchronized (radars) {
            for (Marker marker : markersById.values()) {
                marker.remove();
            }
            markersById.clear();
        }
    }

    /**
     * Sets the active radar layer.
     *
     * @param radar  the radar station to set active and to make visible.
     * @param force  set the layer even if it is already the active one.
     */
    private GeoItem activateLayer(RadarStation radar, boolean force) {
        // Returns the new layer when a station was activated, null when it was already focused and
        // not forced, and otherwise the fallback result. Callers treat non-null as a fresh
        // activation and only then flash the info window.
        GeoItem activeLayer = getMapView().getWSIMap().getFocusedItem();
        if (radar != null && radar.isOnline()) {
            Logger.debug("SmartRadarManager", "setActiveRadarLayer " + radar.name);
            // only alter map if different
            if (!force && activeLayer.getSnippet().equals(radar.id)) {
                return null;
            }
            RadarLayerInfo radarInfo = statusManagerRef.get().getRadarLayerInfo().get(radar.id);
            if (radarInfo != null) {
                // The sweep arm length is the station's range in kilometres.
                SweepArmLength len = new SweepArmLength(SweepArmLengthUnit.KILOMETERS, radar.rangeKm);
                SweepArmSpeed speed = radarInfo.sweepArmSpeed;
                float alpha = radarInfo.alpha;
                LatLng position = radar.position;
                int offWord = radarInfo.offWord;
                activeLayer =
                    getMapView().setActiveRadarLayer(
                        radar.id, radarInfo.name, position, len, speed, alpha, offWord);
                if (activeLayer != null) {
                    return activeLayer;
                }
            }
            // Reached when there is no layer info or setActiveRadarLayer returned null; control
            // falls through to the fallback search.
            Logger.error("SmartRadarManager", "Failed to set active radar layer " + radar.name);
        }
        // make sure only one is set and pick something if need be
        List<GeoItem> layers = getMapView().getWSIMap().getGeoItems();
        if (layers == null || layers.size() == 0) {
            return null;
        }
        for (GeoItem layer : layers) {
            if (!TextUtils.isEmpty(radarIdFilter)) {
                if (layer.getAttributes() != null) {
                    for (String attrib : layer.getAttributes().values()) {
                        if (RadarIdUtils.matches(radarIdFilter, attrib)) {
                            if (activeLayer != layer) {
                                getMapView().getWSIMap().addGeoItem(layer);
                            }
                            return radar == null ? layer : null;
                        }
                    }
                }

            } else {
                if (hasMatchingRadarId(layer)) {
                    if (activeLayer != layer) {
                        getMapView().getWSIMap().addGeoItem(layer);
                    }
                    return radar == null ? layer : null;
                }
            }
        }
        return null;
    }

    /**
     * Starts or stops this manager depending on the given layer.
     */
    public void onLayerChanged(GeoItem layer) {
        // Runs the manager when the layer's attributes match the filter or its location is a
        // sweeping radar, and stops it otherwise.
        final boolean radarLayer = layer.getLocation().isSweepingRadar();
        setActive(hasMatchingRadarId(layer) || radarLayer);
    }

    // Uses the radar's layer alpha for large spans and full opacity otherwise.
    public void applyLayerOpacity(boolean bBigSpan, String radarId, GeoItem layer) {
        // Uses the layer info alpha on large spans and full opacity when zoomed in; the controller
        // refresh runs only when the opacity actually changes, so repeated calls per marker redraw
        // nothing.
        RadarLayerInfo radarInfo = statusManagerRef.get().getRadarLayerInfo().get(radarId);
        if (radarInfo != null) {
            float alpha = bBigSpan ? radarInfo.alpha : 1.0f;
            float curVal = layer.getLocation().getOpacity();
            if (curVal != alpha) {
                layer.getLocation().setOpaqueness(alpha);
                getMapView().getWSIMapController().refresh();
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (getMapView().hasGoogleMap() && running) {
            Logger.debug("SmartRadarManager", "cameraIde");
            GoogleMap gmap = getMapView().getGoogleMap();
            double bestRange = Double.MAX_VALUE;
            Projection proj = gmap.getProjection();
            LatLngBounds bounds = proj.getVisibleRegion().latLngBounds;
            RadarStation bestRadar = null;
            synchronized (radars) {
                for (RadarStation radar : radars.values()) {
                    if (radar.isOnline()) {
                        double dist = distanceToRadarKm(radar, bounds);
                        if (dist < bestRange) {
                            bestRadar = radar;
                            bestRange = dist;
                        }
                    }
                }
            }
            Marker marker = null;
            if (bestRange != Double.MAX_VALUE) {
                if (activateLayer(bestRadar, false) != null) {
                    // Flashes only on a fresh activation, since activateLayer returns null when
                    // that station was already focused.
                    marker = markersById.get(bestRadar.id);
                    flashInfoWindow(marker);
                }
            } else {
                activateLayer(null, false);
            }
            updateMarkers();
        }
    }


    /**
     * Called when the marker is tapped.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default tap handling.
        if (!running) {
            return false;
        }

        GoogleMap gMap = getMapView().getGoogleMap();
        Projection proj = gMap.getProjection();
        // Round-trips the marker position through screen coordinates to get the pan target.
        LatLng pos = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        RadarStation station = getRadarForMarker(marker);
        if (station != null) {
            // Online stations with a nonzero range zoom to fit that range; the others only pan to
            // the marker at the current zoom.
            if (station.rangeKm * 1000 != 0 && station.isOnline()) {
                // zoom to range
                LatLngBounds bounds = gMap.getProjection().getVisibleRegion().latLngBounds;
                double ratio = (double) getMapView().getWidth() / getMapView().getHeight();
                // The range box is extraRange − 10 km (−10 with the default 0), then scaled by the
                // view's width/height ratio and animated over 200 ms with no padding.
                LatLngBounds newBounds = station.getBounds(true, extraRange - 10);
                newBounds = scaleBounds(newBounds, ratio);
                getMapView().getWSIMap().animateCameraWithDuration(
                        CameraUpdateFactory.newLatLngBounds(
                                newBounds, 0), 200/*ms*/, null);
                if (activateLayer(station, false) != null) {
                    flashInfoWindow(marker);
                    updateMarkers();
                }
            } else {
                // animate to station
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, gMap.getCameraPosition().zoom));
            }
            // Returning true consumes the tap so the map's default info window and camera move do
            // not happen.
            return true;
        }
        return false;
    }

    /**
     * Compares the visible region's corner-to-corner distance with spanThreshold: with the default
     * 20, a 35 km diagonal is large and markers show at full opacity.
     */
    public boolean isLargeSpan(GoogleMap googleMap) {
        if (listener != null && listener.checkSpan(this, getMapView().getGoogleMap())) {
            return spanExceeded;
        }
        Projection proj = googleMap.getProjection();
        LatLngBounds radarRange = proj.getVisibleRegion().latLngBounds;
        spanExceeded = GeoMath.distanceKm(radarRange.northeast, radarRange.southwest) > spanThreshold;
        return spanExceeded;
    }


    /**
     * Returns true if any attribute value of the specified layer matches the radar id filter.
     * @param layer map layer
     */
    public boolean hasMatchingRadarId(GeoItem layer) {
        // False for a null layer or one without attributes.
        if (layer != null && layer.getAttributes() != null) {
            for (String attrib : layer.getAttributes().values()) {
                if (RadarIdUtils.matches(radarIdFilter, attrib)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts or stops this manager.
     * @param useSmartMarkers true to start, false to stop
     */
    public void setActive(boolean useSmartMarkers) {
        // start runs only when not running, while stop is called even if already stopped.
        if (useSmartMarkers) {
            if (!running) {
                start();
            }
        } else {
            stop();
        }
    }

    public void styleMarker(Marker marker, RadarStation station, boolean bBigSpan, GeoItem activeLayer) {
        applyLayerOpacity(bBigSpan, activeLayer.getSnippet(), activeLayer);
        // A marker is the selected one only when its station is online and is the focused layer's
        // station.
        boolean bActive = activeLayer.getSnippet().equals(station.id) && station.isOnline();
        if (listener != null && listener.onStyleMarker(marker, station, bBigSpan, bActive)) {
            return;
        }
        // and icons
        BitmapDescriptor bmpDesc =
                station.isOnline() ? (bActive ? selectedIcon : activeIcon) : inactiveIcon;
        marker.setIcon(bmpDesc);
        // make the tiny marker invisible
        marker.setAlpha(bBigSpan ? 1 : 0.01f);
        // Anchored at the bottom centre so the icon's lower edge sits on the station position.
        marker.setAnchor(0.5f, 1.0f);
    }

    /**
     * Shows the info window for 1000 ms, then hides it from the view's queue; a null marker is
     * ignored.
     */
    public void flashInfoWindow(final Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
            getMapView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 1000);
        }
    }

    /**
     * Registers listeners.
     */
    public void start() {
        // Repeated calls return at once, so the receiver is never registered twice.
        if (running) {
            return;
        }
        Logger.debug("SmartRadarManager", String.format("start Thread=%d", Thread.currentThread().getId()));
        if (activeIcon == null) {
            activeIcon = BitmapDescriptorFactory.fromResource(activeIconRes);
            inactiveIcon = BitmapDescriptorFactory.fromResource(inactiveIconRes);
            selectedIcon = BitmapDescriptorFactory.fromResource(selectedIconRes);
        }
        // Re-fetched before registering so the receiver and updateMarkers share the current map.
        radars = statusManagerRef.get().getRadars();
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, new IntentFilter("radarStatus"));
        // Set before syncState because updateMarkers and onCameraIdle do nothing while running is
        // false.
        running = true;
        syncState();
        if (receiver != null) {
            receiver.resumePolling();
        }
    }

    /**
     * Unregisters listeners and removes the markers.
     */
    public void stop() {
        // Cleared first so any callback arriving during teardown does no work; markers and the
        // camera idle listener are removed only when a map exists.
        running = false;
        Logger.debug("SmartRadarManager", String.format("stop Thread=%d", Thread.currentThread().getId()));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (getMapView().hasGoogleMap()) {
            clearMarkers();
            getMapView().getWSIMap().setCameraIdleListener(null);
        }
        if (receiver != null) {
            receiver.pausePolling();
        }
    }

    /**
     * Registers the idle listener, builds markers, picks a station, then checks the focused layer;
     * if that layer does not qualify, onLayerChanged stops the manager again.
     */
    public void syncState() {
        if (getMapView().hasGoogleMap()) {
            getMapView().getWSIMap().setCameraIdleListener(this);
            updateMarkers();
            onCameraIdle();
            onLayerChanged(getMapView().getWSIMap().getFocusedItem());
        }
    }
}
