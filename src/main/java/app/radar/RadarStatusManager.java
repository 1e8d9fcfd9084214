package app.radar;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The radar stations of the map (those of its radar ids) and their layer info. New statuses are announced by the
 * local broadcast "radarStatus" (extra "radarStatus" = "radarStatusChanged").
 */
public class RadarStatusManager {
    private final Context context;
    private final Set<String> radarIds;
    private final Map<String, RadarStation> radars = new HashMap<>();
    private final Map<String, RadarLayerInfo> radarLayerInfo = new HashMap<>();

    public RadarStatusManager(Context context, Set<String> radarIds) {
        this.context = context;
        // Held as passed, so later changes to the set affect the next update.
        this.radarIds = radarIds;
    }

    public Map<String, RadarStation> getRadars() {
        return radars;
    }

    public Map<String, RadarLayerInfo> getRadarLayerInfo() {
        return radarLayerInfo;
    }

    /** Takes the stations of a status update that are among the radar ids and tells the listeners. */
    public void update(Map<String, RadarStation> stations, Map<String, RadarLayerInfo> layerInfo) {
        // getRadars returns this same map, so readers that lock it never see half an update.
        synchronized (radars) {
            radars.clear();
            radars.putAll(stations);
            // Stations outside radarIds are dropped; layer info is kept for every id it has.
            radars.keySet().retainAll(radarIds);
            radarLayerInfo.clear();
            radarLayerInfo.putAll(layerInfo);
        }
        // Sent after the lock is released, on every update, even when nothing changed.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("radarStatus").putExtra("radarStatus", "radarStatusChanged"));
    }
}
