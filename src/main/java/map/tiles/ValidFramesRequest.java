/*
 * Fetches the valid frame times for one or more comma-separated products as JSON and reports them
 * to a weakly held ValidFramesCallback. Posting it to a Handler calls run, which sends an OkHttp
 * call carrying the app id and key headers. The response bytes are parsed into ValidFrames, and
 * deliverResult chooses onSuccess or onFailure from the succeeded flag.
 */
package map.tiles;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ValidFramesRequest implements Runnable {

    private String[] products;
    /**
     * Set only after every product has parsed; it decides which callback method deliverResult
     * calls.
     */
    private boolean succeeded;

    // Weak reference to callback passed to this Task
    private WeakReference<ValidFramesCallback> callbackRef;
    private Call call;

    private String url;

    public ValidFramesRequest(ValidFramesCallback callback, String products) {
        callbackRef = new WeakReference<>(callback);
        // The split names become the JSON keys to read, while the URL carries the original
        // comma-separated string.
        this.products = products.split(",");
        this.url = String.format("%s/swarmweb/valid_frames?products=%s&format=json",
                OverlayManager.getInstance().getBaseUrl(), products);
    }


    /**
     * The JSON root needs an array for every requested product. A missing key or wrong type raises
     * JSONException, which turns the whole result into a failure carrying its message.
     */
    private void parseFrames(byte[] data) {
        String message = null;
        ValidFrames frames = null;

        try {
            String str = new String(data);
            JSONObject root = new JSONObject(str);

            ValidFrames parsed = new ValidFrames();
            for (int i = 0; i < products.length; i++) {
                JSONArray array = root.getJSONArray(products[i]);
                List<String> times = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    String time = array.getString(j);
                    times.add(time);
                }
                parsed.putFrames(products[i], times);
            }

            succeeded = true;
            frames = parsed;
        } catch (JSONException e) {
            message = e.getLocalizedMessage();
        }

        deliverResult(frames, message);

    }

    private void requestFrames() {
        OkHttpClient client = OverlayManager.getInstance().getClient();

        Request.Builder builder = new Request.Builder().url(url);
        final String appId = OverlayManager.getInstance().getAppId();
        final String appKey = OverlayManager.getInstance().getAppKey();
        // Both credentials are required. Otherwise the failure is reported at once and no call is
        // made.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            builder.addHeader("app_id", appId);
            builder.addHeader("app_key", appKey);
            ResponseCallback responseCallback = new ResponseCallback(true) {
                @Override
                public void onError(Call call, Response response, IOException ex) {
                    deliverResult(null, ex.getLocalizedMessage());
                }

                @Override
                public void onData(Call call, Response response, byte[] data) {
                    parseFrames(data);
                }
            };
            call = client.newCall(builder.build());
            call.enqueue(responseCallback);
        } else {
            deliverResult(null, "Application id and/or key not provided.");
        }
    }

    public boolean isCancelled() {
        return call != null ? call.isCanceled() : false;
    }

    protected void deliverResult(ValidFrames frames, String message) {
        // A result is a non-empty ValidFrames or a message. Anything else, or a cancelled call, is
        // dropped.
        boolean hasResult = (frames != null && !frames.isEmpty()) || (message != null);
        if (isCancelled() || !hasResult)
            return;

        call = null;
        // If the callback has already been collected, the result is discarded.
        ValidFramesCallback cb = callbackRef.get();
        if (cb != null) {
            if (succeeded)
                cb.onSuccess(frames);
            else
                cb.onFailure(message);
        }
    }

    //
    // Overrides
    //

    @Override
    public void run() {
        // Reset so that a reused request starts as not succeeded.
        succeeded = false;
        requestFrames();
    }
}
