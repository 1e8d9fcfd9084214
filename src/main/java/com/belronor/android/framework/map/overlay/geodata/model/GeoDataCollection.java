/*
 * Parses one overlay's JSON into geo objects, keeps them sorted, and turns them into map items.
 * Storm cells, pressure centres and fronts are read in that order, then sorted by the objects'
 * compareTo, so the list order follows that ordering rather than the JSON. A missing array is
 * skipped, but a missing required key, an unknown type name or a bad time ends the whole parse
 * with an exception.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import utils.TimeZones;

/**
 * The geo objects of one overlay, as served by its data provider (JSON):
 * {@code {"stormCells":[{"id","lat","lon","time":"yyyy-MM-dd'T'HH:mm:ss" (UTC),"direction","speed","size","display",
 * "icon","level"}], "pressureCenters":[{"lat","lon","type":"HIGH"|"LOW","pressure","date":"ddMMMyy HH:mm","label"}],
 * "fronts":[{"type":"COLD"|"WARM"|"OCCLUDED"|"STATIONARY"|"DRY_LINE","points":[[lat,lon],...]}]}}; every key optional.
 */
public class GeoDataCollection {

    /**
     * The overlay type given to parse; pressure centres and fronts take it, while storm cells
     * always get EWSD_STORM_CELL.
     */
    private final StormCellType type;
    /**
     * Held in sorted order; getObjects exposes it read-only and equals compares it element by
     * element.
     */
    private final List<GeoObject> objects;

    GeoDataCollection(final StormCellType type, final List<GeoObject> objects) {
        this.type = type;
        this.objects = objects;
    }

    public static GeoDataCollection parse(final StormCellType type, final String json) throws JSONException {
        final JSONObject root = new JSONObject(json);
        final List<GeoObject> objects = new ArrayList<GeoObject>();
        final JSONArray cells = root.optJSONArray("stormCells");
        // The times carry no zone, so they are read as UTC; the format is local to this call and
        // not shared between threads.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZones.UTC);
        // The null check makes a missing stormCells key yield no cells.
        for (int i = 0; null != cells && i < cells.length(); i++) {
            final JSONObject cell = cells.getJSONObject(i);
            try {
                // id, time and icon are required, since getString and getInt throw when the key is
                // missing; direction and speed default to 0, and optInt gives 0 for a missing
                // size, display or level.
                objects.add(new EWSDStormCellImpl(position(cell), StormCellType.EWSD_STORM_CELL, cell.getString("id"),
                        timeFormat.parse(cell.getString("time")), (float) cell.optDouble("direction", 0),
                        (float) cell.optDouble("speed", 0), cell.optInt("size"), cell.optInt("display"),
                        cell.getInt("icon"), cell.optInt("level")));
            } catch (ParseException e) {
                // Turns the ParseException into a JSONException so callers handle one checked
                // exception; the message carries the raw time string.
                throw new JSONException("bad storm cell time " + cell.optString("time"));
            }
        }
        final JSONArray centers = root.optJSONArray("pressureCenters");
        for (int i = 0; null != centers && i < centers.length(); i++) {
            final JSONObject center = centers.getJSONObject(i);
            // date and label fall back to null; an unknown type string makes valueOf throw
            // IllegalArgumentException, not JSONException.
            objects.add(new PressureCenterImpl(position(center), type, center.optString("date", null),
                    center.optString("label", null), PressureCenterType.valueOf(center.getString("type")),
                    center.getInt("pressure")));
        }
        final JSONArray fronts = root.optJSONArray("fronts");
        for (int i = 0; null != fronts && i < fronts.length(); i++) {
            final JSONObject front = fronts.getJSONObject(i);
            final JSONArray points = front.getJSONArray("points");
            final List<LatLng> line = new ArrayList<LatLng>(points.length());
            for (int p = 0; p < points.length(); p++) {
                // Each point is a two-element array in [lat, lon] order.
                line.add(new LatLng(points.getJSONArray(p).getDouble(0), points.getJSONArray(p).getDouble(1)));
            }
            objects.add(new WeatherFrontImpl(new GeoPointHolder(line), type,
                    WeatherFrontType.valueOf(front.getString("type"))));
        }
        // Every object must be comparable with every other through GeoObject.compareTo.
        Collections.sort(objects);
        return new GeoDataCollection(type, objects);
    }

    private static LatLng position(final JSONObject object) throws JSONException {
        return new LatLng(object.getDouble("lat"), object.getDouble("lon"));
    }

    public StormCellType getType() {
        return type;
    }

    public List<GeoObject> getObjects() {
        return Collections.unmodifiableList(objects);
    }

    public GeoOverlayItemsCollection toOverlayItems() {
        final List<GeoOverlayItem> items = new ArrayList<GeoOverlayItem>(objects.size());
        for (final GeoObject object : objects) {
            // Each object builds its own item, so the items keep the sorted order of the objects.
            items.add(object.createOverlayItem());
        }
        return new GeoOverlayItemsCollection(items);
    }

    @Override
    public boolean equals(final Object obj) {
        // type is an enum and is compared with ==; the lists are compared element by element, so
        // order matters.
        return this == obj || obj instanceof GeoDataCollection && type == ((GeoDataCollection) obj).type
                && objects.equals(((GeoDataCollection) obj).objects);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, keeping the two consistent.
        return 31 * type.hashCode() + objects.hashCode();
    }
}
