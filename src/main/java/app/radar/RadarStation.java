package app.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A radar site of the radar status feed: where it is, whether it is online, how far it sees.
 */
public class RadarStation {
    private static final double KM_PER_DEGREE = 111.32;

    public String id;
    public LatLng position;
    public String status;
    public int rangeKm;
    public String name;
    public String lastUpdate;

    public boolean isOnline() {
        return "online".equalsIgnoreCase(status);
    }

    /**
     * The square around the station: its range (if useRange) plus extraKm on each side.
     */
    public LatLngBounds getBounds(boolean useRange, int extraKm) {
        double km = (useRange ? rangeKm : 0) + extraKm;
        double dLat = km / KM_PER_DEGREE;
        // Longitude degrees shrink by cos(latitude): 100 km at 45° gives dLat ≈ 0.90° and dLng ≈
        // 1.27°; near the poles dLng grows without limit.
        double dLng = km / (KM_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
        // A negative total km puts south above north, which LatLngBounds rejects with
        // IllegalArgumentException.
        return new LatLngBounds(new LatLng(position.latitude - dLat, position.longitude - dLng),
                new LatLng(position.latitude + dLat, position.longitude + dLng));
    }

    @Override
    public boolean equals(Object obj) {
        // Equal by id only; a null id is never equal, not even to itself.
        return obj instanceof RadarStation && id != null && id.equals(((RadarStation) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
