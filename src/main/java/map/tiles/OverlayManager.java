/*
 * A process-wide singleton holding the GoogleMap, listener, credentials and HTTP client, which
 * overlays and frame requests read through getInstance. init must run first: it asks the MapView
 * for its map asynchronously and records the context and layer list. Until onMapReady fires,
 * createOverlay returns null. createOverlay resolves a layer name, may reshape it with a
 * string-array resource, and returns an OverlayLayer that has already started loading.
 */
package map.tiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.OkHttpClient;

@SuppressLint("NewApi")
public class OverlayManager {

    /**
     * Default server root, which getBaseUrl may replace.
     */
    private static final String baseUrl = String.format(Locale.US, "https://%s", "overlay-server.example");
    /**
     * Held weakly so the singleton does not keep the MapView's context alive; lookups return null
     * once it is gone.
     */
    private WeakReference<Context> context;
    /**
     * The allowed layer names; createOverlay rejects any other name.
     */
    private ArrayList<String> layers;
    private String appId;
    private String appKey;
    private OkHttpClient client;
    private static OverlayManager instance;

    private OverlayManager() {
    }

    /**
     * Returns null when the context has been collected.
     */
    private String[] loadArrayResource(String resName) {
        String[] rv = null;

        Context ctx = context.get();
        if (ctx != null) {
            Resources res = ctx.getResources();
            int resID = res.getIdentifier(resName, "array", ctx.getPackageName());
            rv = res.getStringArray(resID);
        }

        return rv;
    }

    private void initLayers(Context context) {
        // A fixed list whose first entry is the default layer for createOverlay.
        String layerNames[] = {"lowaltradarcontours", "irsatellitegrid", "globalirgrid"};
        layers = new ArrayList<>(Arrays.asList(layerNames));
        // Group names come from the overlayGroups array resource.
        String groupNames[] = loadArrayResource("overlayGroups");
        ArrayList<String> groups = new ArrayList<>(Arrays.asList(groupNames));
    }

    /**
     * Fallback when no config resource exists: the layer serves as both base layer and product,
     * with no style.
     */
    private OverlayLayer createDefaultOverlay(String layer) {
        if (map == null)
            return null;

        if (!layers.contains(layer))
            return null;

        OverlayLayer rv = new OverlayLayer(map, listener);
        rv.load(layer, layer, null);
        return rv;
    }

    /**
     * Reads the string array named configName: element 0 is a format pattern applied to the layer,
     * and element 1 is an optional style. For example, a first element "%s_hd" with layer
     * "globalirgrid" gives layerName "globalirgrid_hd". Returns null when the context is gone or
     * the resource does not exist.
     */
    private HashMap<String, String> buildLayerConfig(String configName,
                                                     String layer) {
        HashMap<String, String> rv = null;

        Context ctx = context.get();
        if (ctx != null) {
            Resources res = ctx.getResources();
            int configId = res.getIdentifier(configName, "array", ctx.getPackageName());
            if (configId == 0)
                return null;

            String[] vals = res.getStringArray(configId);
            String layerVal = layer;
            if (vals != null && vals.length > 0)
                layerVal = String.format(vals[0], layer);
            rv = new HashMap<>();
            rv.put("baseLayer", layer);
            rv.put("layerName", layerVal);

            if (vals != null && vals.length > 1) {
                rv.put("layerStyle", vals[1]);
            }

        }
        return rv;
    }

    Context getContext() {
        return context.get();
    }

    OkHttpClient getClient() {
        // Created on first use and then reused for every request.
        if (client == null)
            client = new OkHttpClient();
        return client;
    }

    public OverlayLayer createOverlay(String configName, String layerName) {
        if (map == null)
            return null;

        // A null name selects the first known layer.
        String layer = layerName != null ? layerName : layers.get(0);
        if (!layers.contains(layer))
            return null;

        OverlayLayer rv = null;
        HashMap<String, String> config = buildLayerConfig(configName, layer);
        if (config != null) {
            String baseLayer = config.get("baseLayer");
            String layerVal = config.get("layerName");
            String styleVal = config.get("layerStyle");
            rv = new OverlayLayer(map, listener);
            rv.load(baseLayer, layerVal, styleVal);
        } else
            rv = createDefaultOverlay(layer);

        return rv;
    }

    public void setAppId(String val) {
        this.appId = val;
    }

    public void setAppKey(String val) {
        this.appKey = val;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    private GoogleMap map;
    private OverlayListener listener;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized OverlayManager getInstance() {
        if (instance == null)
            instance = new OverlayManager();
        return instance;
    }

    public void init(MapView mapView, OverlayListener listener) {
        if (mapView == null)
            return;

        // The map is requested only once, so a later init with another MapView keeps the first
        // map.
        if (map == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                }
            });
        }

        this.listener = listener;
        this.context = new WeakReference<>(mapView.getContext());

        initLayers(context.get());
    }

    String getAppId() {
        return this.appId;
    }

    String getAppKey() {
        return this.appKey;
    }

    // The tile server; the system property "api.swarm.url" points it elsewhere (e.g. a local server)
    String getBaseUrl() {
        return System.getProperty("api.swarm.url", baseUrl);
    }
}
