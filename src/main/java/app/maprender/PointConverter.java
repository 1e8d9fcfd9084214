package app.maprender;

import android.util.Pair;

import app.mapmodel.MapModel;

/**
 * Microdegrees to canvas pixels of a map model (plate carrée from the model's top-left corner).
 */
public class PointConverter {

    public Pair<Integer, Integer> convert(MapModel model, int lat, int lon) {
        // x grows east and y grows south of the model's corner; e.g. 500000 µ° east at 200 px/°
        // gives x 100.
        int x = Math.round((lon - model.longitudeE6) / 1e6f * model.pixelsPerDegree);
        int y = Math.round((model.latitudeE6 - lat) / 1e6f * model.pixelsPerDegree);
        return new Pair<>(x, y);
    }
}
