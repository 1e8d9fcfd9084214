/*
 * Fetches frame lists and tile images over HTTP through one shared OkHttp client with a ten second
 * read timeout. The instance built by DataProviderType has empty parameters. forParameters makes a
 * new instance of the same kind bound to a layer's parameters, and every load method then reads
 * them. Frame times are parsed from UTC text into epoch milliseconds, and tile URLs get the frame
 * time written back in UTC at minute precision. fetch is also used by the geo provider in
 * DataProviderType.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.weather.overlay.TimeDirection;
import core.ParameterMap;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Tiles of a layer served by URL. Parameters: {@code url} = tile template with {time}, {z}, {x}, {y};
 * {@code frames} / {@code futureFrames} = frame lists for the past / future: a JSON object with one array of
 * UTC times {@code yyyy-MM-dd'T'HH:mm:ss} per product (parameter {@code product}, else the first array), oldest first.
 */
class UrlTilesDataProvider implements ITilesDataProvider {

    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String URL_TIME_FORMAT = "yyyyMMddHHmm";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();

    private final DataProviderType type;
    private final ParameterMap parameters;

    UrlTilesDataProvider(final DataProviderType type, final ParameterMap parameters) {
        this.type = type;
        // A null map is replaced by an empty one, so the load methods can read keys without null
        // checks.
        this.parameters = parameters == null ? new ParameterMap() : parameters;
    }

    @Override
    public DataProviderType getType() {
        return type;
    }

    @Override
    public ITilesDataProvider forParameters(final ParameterMap parameters) {
        return new UrlTilesDataProvider(type, parameters);
    }

    @Override
    public List<Long> loadFrameTimes(final TimeDirection direction) throws IOException {
        // Only FUTURE picks futureFrames; every other direction, null included, reads frames.
        final String url = parameters.get(TimeDirection.FUTURE == direction ? "futureFrames" : "frames");
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyList();
        }
        final byte[] body = fetch(url);
        if (null == body) {
            // A missing frame list is an error, unlike an unset URL, which simply means no frames.
            throw new IOException("no frame list at " + url);
        }
        try {
            final JSONObject products = new JSONObject(new String(body, "UTF-8"));
            final String product = parameters.get("product");
            // With no product parameter, the first array from the object's key iterator is used.
            final JSONArray times = !TextUtils.isEmpty(product) ? products.getJSONArray(product)
                    : products.getJSONArray(products.keys().next());
            final SimpleDateFormat format = utc(TIME_FORMAT);
            final List<Long> frames = new ArrayList<Long>(times.length());
            for (int i = 0; i < times.length(); i++) {
                frames.add(format.parse(times.getString(i)).getTime());
            }
            return frames;
        } catch (JSONException | ParseException e) {
            throw new IOException("bad frame list at " + url, e);
        }
    }

    @Override
    public Bitmap loadTile(final long time, final int x, final int y, final int zoom) throws IOException {
        final String template = parameters.get("url");
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        // For example, the template .../{z}/{x}/{y}.png with zoom 5, x 10 and y 12 becomes
        // .../5/10/12.png; the time is formatted down to minutes, so any seconds in it are
        // dropped.
        final String url = template.replace("{time}", utc(URL_TIME_FORMAT).format(time))
                .replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
        final byte[] body = fetch(url);
        // Failed requests and empty bodies give no tile instead of an error; BitmapFactory also
        // returns null for bytes it cannot decode.
        return null == body || body.length == 0 ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    private static SimpleDateFormat utc(final String pattern) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps the digits ASCII.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** @return the body of a successful GET, null for any other answer */
    static byte[] fetch(final String url) throws IOException {
        // try-with-resources closes the response even when reading the body throws; network
        // failures from execute surface as IOException.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            final ResponseBody body = response.body();
            return response.isSuccessful() && null != body ? body.bytes() : null;
        }
    }
}
