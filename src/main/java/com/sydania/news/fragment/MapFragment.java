/*
 * Hosts one map, either traffic (type 1) or radar (type 2), and forwards the fragment's lifecycle
 * calls to a MapController created by MapFactory for that type. The load methods store the config,
 * centre and radius, then apply them at once or set a pending flag that onMapReady replays. A
 * settings dialog shows one list of headers, layers, overlays and map types. When it is dismissed,
 * the choices are written into the MapConfig, persisted and applied again. The location button
 * asks LocationHelper for a fix and animates the camera to it; the camera-move listener then
 * tracks the centre and a three-state follow flag.
 */
package com.sydania.news.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;

import app.map.MapController;
import map.MapFactory;

import app.res.ColorRes;
import app.res.DimenIds;
import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.sydania.news.App;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.OptionsDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.location.LocationHelper;

/*
   This fragment is shared between traffic and radar map
 */
public final class MapFragment extends Fragment implements OnMapReadyCallback, MapController.TimestampUpdateListener {
    /**
     * Shared by all instances; formats timestamps from the provider as a short time in the default
     * locale.
     */
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Null until onActivityCreated, and reset to null when no usable map view can be built, so
     * every lifecycle forwarder checks it first.
     */
    private MapController mapProvider;

    private MapConfig config;
    private LatLng location;
    /**
     * Three states: null means not following, true is set when the animation to the device
     * location finishes, and false marks that one camera move has been seen since. The next move
     * returns it to null and restores the normal icon, so the fresh icon lasts through one move
     * event.
     */
    private Boolean followingLocation = null;
    /**
     * Radius in metres that calculateZoomLevel fits across the view width; taken from the
     * location's altitude, or set to 5000 when the location button is used.
     */
    private double searchRadius;
    /**
     * True only while the camera animates to the device location, so only that animation changes
     * the icon or the follow state.
     */
    private boolean locating = false;
    private boolean layerLoaded = false;
    private boolean gesturesLocked = false;
    /**
     * True from a successful provider onCreate until onMapReady. Together with isReady it decides
     * whether a load call is deferred.
     */
    private boolean mapReady = false;
    /**
     * Pending flags are set while the provider is not ready and are checked in onMapReady.
     */
    private boolean trafficPending = false;
    private boolean radarPending = false;
    private boolean locationPending = false;
    private boolean trackPending = false;
    /**
     * 1 = traffic, 2 = radar; read from the arguments in onCreate and overwritten by the load
     * methods.
     */
    private int mapType;

    private RelativeLayout globalContainer;
    private ImageView layerImage;
    private TextView timestampView;
    private FloatingActionButton trackButton;
    private FloatingActionButton locationButton;
    private Drawable locationIcon;
    private Drawable locationIconFresh;

    /**
     * Stores the type in the arguments under "map_type" so it survives recreation; onCreate reads
     * it back before onActivityCreated builds the provider.
     */
    public static MapFragment newInstance(int mapType) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("map_type", mapType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overload that takes the centre point and altitude (used as the search radius) from a
     * ConditionsLocation.
     */
    public void loadRadarMap(MapConfig config, ConditionsLocation location, boolean gesturesLocked) {
        loadRadarMap(config, location.centerPoint, location.altitude, gesturesLocked);
    }

    public void loadTrafficMap(MapConfig config, ConditionsLocation location) {
        loadTrafficMap(config, location.centerPoint, location.altitude);
    }

    /**
     * Always stores the arguments. If no provider exists yet, nothing else happens; the stored
     * location is later used by the layout listener. If the provider exists but is not ready while
     * mapReady is set, the whole load waits for onMapReady.
     */
    public void loadRadarMap(MapConfig config, LatLng location, double altitude, boolean gesturesLocked) {
        this.config = config;
        // 2 = radar map
        this.mapType = 2;
        this.layerLoaded = true;
        this.gesturesLocked = gesturesLocked;
        this.location = location;
        this.searchRadius = altitude;

        if (mapProvider != null) {
            if (!mapProvider.isReady() && mapReady) {
                radarPending = true;
            } else {
                // A locked map gets no location, layer or play controls, and its view stops taking
                // input.
                if (gesturesLocked) {
                    mapProvider.setAllGesturesEnabled(false);
                    mapProvider.setScrollGesturesEnabled(false);
                    mapProvider.setZoomGesturesEnabled(false);

                    ViewGroup mapView = mapProvider.getMapView(getContext());
                    if (mapView != null) {
                        mapView.setEnabled(false);
                    }
                } else {
                    setupLocationButton();
                    setupTrafficButton();
                    setupPlayButton();
                }

                // The camera moves first, then the layer, overlays, overlay positions and base map
                // type are applied from the config, so config must be non-null here.
                moveMapToLocation();
                updateActiveLayer();
                updateOverlays();
                updateOverlayLocations();
                updateMapType();
            }
        }
    }

    public void loadTrafficMap(MapConfig config, LatLng location, double altitude) {
        this.config = config;
        // 1 = traffic map
        this.mapType = 1;
        this.layerLoaded = true;
        this.location = location;
        this.searchRadius = altitude;

        // Same deferral rule as the radar load, without gesture locking and without the play
        // control.
        if (mapProvider != null) {
            if (!mapProvider.isReady() && mapReady) {
                trafficPending = true;
            } else {
                setupLocationButton();
                setupTrafficButton();

                moveMapToLocation();

                updateActiveLayer();
                updateOverlays();
                updateOverlayLocations();
                updateMapType();

                trafficPending = false;
            }
        }
    }

    /**
     * Replays a load from the stored fields; onMapReady calls it for deferred loads.
     */
    public void loadRadarMap() {
        loadRadarMap(config, location, searchRadius, gesturesLocked);
    }

    public void loadTrafficMap() {
        loadTrafficMap(config, location, searchRadius);
    }

    /**
     * Runs after onCreate and onCreateView, so mapType is already read and globalContainer is
     * already inflated.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapProvider = MapFactory.createMapProvider(mapType);

        Drawable drawable = getResources().getDrawable(Drawable2.location_icon);
        drawable.setColorFilter(getResources().getColor(ColorRes.location_icon_normal), PorterDuff.Mode.SRC_ATOP);
        locationIcon = drawable;

        // The fresh icon is a mutated copy of the normal icon's constant state, so tinting it with
        // the fresh colour does not change the normal icon.
        locationIconFresh = locationIcon.getConstantState().newDrawable()
                .mutate();
        locationIconFresh.setColorFilter(getResources().getColor(ColorRes.location_icon_fresh), PorterDuff.Mode.SRC_ATOP);

        // With no provider for this type, the user sees a toast and the host activity is closed.
        if (mapProvider == null) {
            Toast.makeText(getActivity(), StringRes.map_unavailable, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        final ViewGroup mapView = mapProvider.getMapView(getContext());
        // A provider without a view or with invalid provider info is destroyed and dropped, so
        // later lifecycle calls skip it.
        if (mapView == null || !mapProvider.isProviderInfoValid()) {
            mapProvider.onDestroy();
            mapProvider = null;
            Toast.makeText(getActivity(), StringRes.map_unavailable, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        if (mapView != null) {
            // Index 0 places the map beneath the buttons, legend and timestamp that the layout
            // already holds.
            globalContainer.addView(mapView, 0);
            mapReady = false;

            try {
                // The zoom depends on the view width, which is 0 before layout; this listener
                // waits for a visible, non-zero size, recentres once, then removes itself.
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!isHidden() && mapView.getHeight() > 0 && mapView.getWidth() > 0) {
                            // The zoom level depends on the map view width, so it is recomputed once the view is laid out
                            if (location != null) {
                                moveMapToLocation();
                            }
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                // Listeners are attached before the provider's onCreate. mapReady becomes true
                // only if onCreate does not throw.
                mapProvider.setTimestampUpdateListener(this);
                mapProvider.setOnMapReadyCallback(this);
                mapProvider.onCreate(savedInstanceState);
                mapReady = true;
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e("MapFragment", "Init map failed. Google play service is not available", e);
                showPlayServicesError(e.errorCode);
                mapProvider.onDestroy();
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getArguments();
        if (extra != null) {
            mapType = extra.getInt("map_type");
        }
    }

    /**
     * Only inflates the layout and caches the child views; the map view itself is added later in
     * onActivityCreated.
     */
    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(LayoutRes.fragment_map, container, false);

        globalContainer = (RelativeLayout) parent.findViewById(ViewIds.map_container);
        layerImage = (ImageView) parent.findViewById(ViewIds.layer_image);
        timestampView = (TextView) parent.findViewById(ViewIds.timestamp);
        trackButton = (FloatingActionButton) parent.findViewById(ViewIds.layers_button);
        locationButton = (FloatingActionButton) parent.findViewById(ViewIds.location_button);

        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapProvider != null) {
            mapProvider.onDestroyView();
        }
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        if (mapProvider != null) {
            mapProvider.onLowMemory();
        }
    }

    /**
     * Clearing mapReady first means any load called from here on runs directly instead of being
     * deferred again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapReady = false;

        mapProvider.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override public void onCameraMove() {
                // Each camera move stores the new centre as the location, so later reloads and
                // overlay updates use where the user panned to.
                CameraPosition pos = mapProvider.getCameraPosition();
                if (pos != null) {
                    location = new LatLng(pos.target.latitude, pos.target.longitude);
                    updateOverlayLocations();
                    if (followingLocation != null) {
                        if (followingLocation) {
                            followingLocation = false;
                        } else {
                            followingLocation = null;
                            locationButton.setImageDrawable(locationIcon);
                        }
                    }
                }
            }
        });

        // Replays work deferred while the map was loading: both loads, a pending camera move and a
        // pending analytics call.
        if (radarPending) {
            loadRadarMap();
        }

        if (trafficPending) {
            loadTrafficMap();
        }

        if (locationPending) {
            moveMapToLocation();
        }

        if (trackPending && config != null) {
            // A deferred screen view is sent with the config's current layer and overlays, not
            // with the arguments of the call that was deferred.
            trackScreenView(config.defaultLayer, config.defaultOverlays, mapType);
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mapProvider != null) {
            mapProvider.onPause();
            // Playback is stopped on every pause, which resets the control to its stopped
            // background and play label.
            stopLayerPlayback();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (mapProvider != null) {
            mapProvider.onResume();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapProvider != null) {
            mapProvider.onSaveInstanceState(outState);
        }
    }

    @Override public void onStart() {
        super.onStart();
        if (mapProvider != null) {
            mapProvider.onStart();
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (mapProvider != null) {
            mapProvider.onStop();
        }
    }

    /**
     * The timestamp is passed as a boxed long, which DateFormat reads as milliseconds since the
     * epoch.
     */
    @Override public void onTimestampUpdate(long timestamp) {
        timestampView.setText(timeFormat.format(timestamp));
    }

    /**
     * Maps the layer and overlay names to the provider's values before reporting them. Type 2
     * reports a radar view and any other type a traffic view. Without a ready provider it only
     * sets trackPending.
     */
    public void trackScreenView(String layer, List<String> overlays, int type) {
        if (mapProvider != null && mapProvider.isReady()) {
            trackPending = false;

            overlays = mapProvider.getOverlayValuesOf(overlays, type);
            layer = mapProvider.getLayerValueOf(layer, type);
            if (type == 2) {
                AnalyticsTracker.INSTANCE.trackScreenViewRadar(layer, overlays);
            } else {
                AnalyticsTracker.INSTANCE.trackScreenViewTraffic(layer, overlays);
            }
        } else {
            trackPending = true;
        }
    }

    /**
     * The layers button opens the settings dialog; on radar, playback is stopped first.
     */
    private void setupTrafficButton() {
        trackButton.setVisibility(View.VISIBLE);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mapType == 1) {
                    showLayerSettingsDialog();
                } else {
                    stopLayerPlayback();
                    showLayerSettingsDialog();
                }
            }
        });
    }

    /**
     * The location indicator appears only if coarse location is granted. A click starts
     * LocationHelper, and the camera moves only when a fix is available. Example: a 5000 m radius
     * on a 360 dp wide view gives zoom 15 in calculateZoomLevel.
     */
    private void setupLocationButton() {
        locationButton.setVisibility(View.VISIBLE);
        showLocationIndicatorIfPermitted();

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LocationHelper.getInstance().initLocation(new LocationHelper.LocationInitListener() {
                    @Override public void onInit() {
                        LocationHelper locHelper = LocationHelper.getInstance();
                        Location loc = locHelper.getLocation();
                        if (loc != null) {
                            showLocationIndicatorIfPermitted();

                            location = new LatLng(loc.getLatitude(), loc.getLongitude());

                            // The fresh-colour icon is shown only when LocationHelper reports the
                            // fix as up to date; otherwise the current icon stays.
                            if (locHelper.isLocationUpToDate()) {
                                locationButton.setImageDrawable(locationIconFresh);
                            }

                            locating = true;
                            searchRadius = 5000;
                            animateToLocation();
                        }
                    }
                });
            }
        });
    }

    /**
     * The timestamp label doubles as the play/stop toggle for layer playback.
     */
    private void setupPlayButton() {
        timestampView.setVisibility(View.VISIBLE);
        timestampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapProvider.isPlayingLayerData()) {
                    stopLayerPlayback();
                } else {
                    startLayerPlayback();
                }
            }
        });
    }

    private void showLocationIndicatorIfPermitted() {
        // Checks the permission against the application context, so it works even when the
        // fragment is detached.
        if (androidx.core.content.ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mapProvider.showLocationIndicator();
        }
    }

    /**
     * Builds one flat list: header (type 0), layers for this map type (1), header, overlays (2),
     * header, map types (3). Choices only change the option objects; the config is written on
     * dismissal.
     */
    private void showLayerSettingsDialog() {
        final FrameLayout body = (FrameLayout) View.inflate(getActivity(), LayoutRes.dialog_map_options, null);
        ListView optionList = (ListView) body.findViewById(android.R.id.list);
        final ArrayList<MapController.MapOption> options = new ArrayList<>();

        // Option types: 0 = header, 1 = layer, 2 = overlay, 3 = map type

        // First section = layers
        options.add(new MapController.MapOption(getString(StringRes.map_layers), null, 0, false));
        // Traffic and radar offer different layer sets; the config's current layer is passed in,
        // which presumably marks it as selected.
        List<MapController.MapOption> layers = (mapType == 1) ? mapProvider.getTrafficLayerOptions(config.defaultLayer) : mapProvider.getRadarLayerOptions(config.defaultLayer);
        options.addAll(layers);

        // Second section = overlays
        options.add(new MapController.MapOption(getString(StringRes.map_overlays), null, 0, false));
        options.addAll(mapProvider.getOverlayOptions(config.defaultOverlays, mapType));

        // Last section = map type
        options.add(new MapController.MapOption(getString(StringRes.map_type), null, 0, false));
        List<MapController.MapOption> types = mapProvider.getMapTypeOptions(config.mapType);
        options.addAll(types);

        // The adapter wraps the same list that the click handler changes, so notifyDataSetChanged
        // redraws the new check marks.
        final OptionAdapter adapter = new OptionAdapter(options);
        optionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapController.MapOption opt = adapter.getItem(position);
                // Header rows (type 0) have no case, so tapping them does nothing.
                switch (opt.getType()) {
                    case 1:
                        // Only the clicked option of this type stays selected
                        for (MapController.MapOption o : options) {
                            if (o.getType() == opt.getType()) {
                                o.setSelected(o.equals(opt));
                            }
                        }
                        break;

                    case 2:
                        // Overlays toggle one by one when the provider supports several at once;
                        // otherwise they work like layers, one at a time.
                        if (mapProvider.supportMultiOverlays()) {
                            opt.toggleSelected();
                        } else {
                            for (MapController.MapOption o : options) {
                                if (o.getType() == opt.getType()) {
                                    o.setSelected(o.equals(opt));
                                }
                            }
                        }
                        break;

                    case 3:
                        // The tapped map type is toggled and the others are cleared, so zero or
                        // one map type can be selected.
                        for (MapController.MapOption o : options) {
                            if (o.getType() == opt.getType()) {
                                if (o.equals(opt)) {
                                    opt.toggleSelected();
                                } else {
                                    o.setSelected(false);
                                }
                            }
                        }
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });

        new OptionsDialog(getActivity(), body, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                ArrayList<String> overlays = new ArrayList<>();
                boolean haveMapType = false;

                // If more than one layer were selected, the last one in list order would win.
                for (MapController.MapOption opt : options) {
                    switch (opt.getType()) {
                        case 1:
                            if (opt.isSelected()) {
                                config.defaultLayer = opt.getValue();
                            }
                            break;

                        case 2:
                            if (opt.isSelected()) {
                                overlays.add(opt.getValue());
                            }
                            break;

                        case 3:
                            if (opt.isSelected()) {
                                config.mapType = opt.getValue();
                                haveMapType = true;
                            }
                            break;
                    }
                }

                // When the user cleared every map type, the base map falls back to "Normal".
                if (!haveMapType) {
                    config.mapType = "Normal";
                }

                config.defaultOverlays = overlays;

                // Reload the map
                updateActiveLayer();
                updateOverlays();
                updateMapType();
                config.persist(true);
                trackScreenView(config.defaultLayer, config.defaultOverlays, mapType);
            }
        }).show();

        // Reports the settings screen as soon as the dialog opens, before any choice is made.
        if (mapType == 1) {
            AnalyticsTracker.INSTANCE.trackScreenViewTrafficMapSettings();
        } else {
            AnalyticsTracker.INSTANCE.trackScreenViewRadarMapSettings();
        }
    }

    /**
     * Halves the metres-per-pixel value, starting at 156542, and raises the zoom until the view
     * width in dp times that value is no more than searchRadius. Example: a 360 dp width and 5000
     * m need 14 halvings (360 × 9.55 ≈ 3439 ≤ 5000), giving zoom 15. A width of 0 leaves the zoom
     * at 1.
     */
    private int calculateZoomLevel() {
        int zoomLevel = 1;
        double equatorLength = 156542; // in meter

        double metersPerPixel = equatorLength;
        float screenDensity = getResources().getDisplayMetrics().density;
        double dimension = (int) (mapProvider.getMapViewWidth() / screenDensity);

        while ((dimension * metersPerPixel) > searchRadius) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }

        return zoomLevel;
    }

    /**
     * SUCCESS needs no dialog. Otherwise the Play services error dialog is shown with request code
     * -1, and dismissing it closes the activity. A detached fragment shows nothing.
     */
    private void showPlayServicesError(int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return;
        }

        final Activity activity = getActivity();
        if (activity != null) {
            Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, -1);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
            d.show();
        }
    }

    /**
     * If the provider is not ready, the move is only flagged for onMapReady; otherwise it moves at
     * once to the zoom computed for searchRadius.
     */
    private void moveMapToLocation() {
        if (!mapProvider.isReady()) {
            locationPending = true;
        } else {
            mapProvider.moveToLocation(location, calculateZoomLevel());
        }
    }

    /**
     * Converts the app's LatLng to the Maps type and animates to it. A cancelled animation
     * restores the normal icon, and a finished one starts the follow state that the camera-move
     * listener steps through.
     */
    private void animateToLocation() {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(location.latitude, location.longitude), calculateZoomLevel());
        mapProvider.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (locating) {
                    locating = false;
                    locationButton.setImageDrawable(locationIcon);
                }
            }

            @Override public void onFinish() {
                if (locating) {
                    locating = false;
                    followingLocation = true;
                }
            }
        });
    }

    /**
     * Swaps the label's background to show playback; onTimestampUpdate replaces the text as frames
     * arrive.
     */
    private void startLayerPlayback() {
        mapProvider.playLayerData();
        timestampView.setBackgroundResource(Drawable2.timestamp_playing_background);
    }

    /**
     * Also resets the label text to the play string, replacing the last frame time.
     */
    private void stopLayerPlayback() {
        mapProvider.stopLayerData();
        timestampView.setBackgroundResource(Drawable2.timestamp_stopped_background);
        timestampView.setText(StringRes.map_play);
    }

    /**
     * The callback shows the layer image only once a load has run, and hides it when the image is
     * null. On an unlocked radar map, the play control is shown only for playable layers.
     */
    private void updateActiveLayer() {
        mapProvider.setActiveLayer(config.defaultLayer, new MapController.LayerChangeListener() {
            @Override public void onLayerChanged(String layer, Drawable image, boolean playable) {
                if (layerLoaded) {
                    layerImage.setImageDrawable(image);
                    layerImage.setVisibility((image == null) ? View.GONE : View.VISIBLE);
                }
                if (mapType == 2 && !gesturesLocked) {
                    timestampView.setVisibility(playable ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void updateMapType() {
        mapProvider.setMapType(config.mapType);
    }

    private void updateOverlays() {
        mapProvider.setOverlays(config.defaultOverlays);
    }

    private void updateOverlayLocations() {
        mapProvider.setOverlayLocations(location);
    }

    /**
     * Shows the dialog's option list; the item id is simply the position.
     */
    private static class OptionAdapter extends BaseAdapter {
        private List<MapController.MapOption> options;

        public OptionAdapter(List<MapController.MapOption> options) {
            this.options = options;
        }

        @Override public int getCount() {
            return options.size();
        }

        /**
         * Recycled rows are reused as they are; every row is an OptionItemView, so the cast holds.
         */
        @Override public View getView(int position, View view, ViewGroup parent) {
            OptionItemView ov;
            if (view != null) {
                ov = (OptionItemView) view;
            } else {
                ov = new OptionItemView(parent.getContext());
            }

            ov.setOption(getItem(position));
            return ov;
        }

        @Override public MapController.MapOption getItem(int position) {
            return options.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One dialog row, styled either as a header or as a checkable option.
     */
    private static class OptionItemView extends RelativeLayout {
        private CustomTextView titleView;
        private ImageView checkView;

        /**
         * Static and shared by all rows: it is loaded and tinted with the item colour when the
         * first row is built.
         */
        private static Drawable checkIcon;

        public OptionItemView(Context context) {
            super(context);
            View.inflate(context, LayoutRes.item_map_option, this);
            titleView = (CustomTextView) findViewById(ViewIds.option_title);
            checkView = (ImageView) findViewById(ViewIds.option_check);

            if (checkIcon == null) {
                checkIcon = getResources().getDrawable(Drawable2.check_icon);
                int color = getResources().getColor(ColorRes.option_item);
                checkIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        /**
         * Headers clear the check image, so a recycled row that once showed a check does not keep
         * it.
         */
        private void setHeaderStyle() {
            titleView.setTextColor(getResources().getColor(ColorRes.option_header));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.option_header_text_size));
            checkView.setImageDrawable(null);
        }

        private void setItemStyle() {
            titleView.setTextColor(getResources().getColor(ColorRes.option_item));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.option_item_text_size));
        }

        /**
         * Option rows set or clear the check on every bind, so a recycled row always reflects its
         * option's current selection.
         */
        public void setOption(MapController.MapOption opt) {
            titleView.setText(opt.getTitle());
            switch (opt.getType()) {
                case 0:
                    setHeaderStyle();
                    break;

                case 1:
                case 2:
                case 3:
                    setItemStyle();
                    checkView.setImageDrawable(opt.isSelected() ? checkIcon : null);
                    break;
            }
        }
    }
}
