/*
 * Builds one bitmap per frame time that covers the map's visible area, by fetching every tile of
 * that area for each time and stitching the tiles into a half-scale mosaic. The constructor
 * derives the frame dates and times. A non-null setListener sends the dates and starts loadTiles,
 * which queues every tile request with the shared TileLoader. Each onTileLoaded adds its request
 * to the group for its time. When a group holds columns times rows tiles, it is composed and
 * delivered to the listener on the main thread.
 */
package map.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

class TileMosaicBuilder implements TileCallback {

    private int columns;
    private int rows;
    private int frameCount;

    private String product;
    private String style;
    private String baseLayer;
    private int zoom;

    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;
    private Point topLeft;
    private Point bottomRight;

    private GoogleMap map;
    private VisibleRegion visibleRegion;
    private LatLngBounds bounds;

    private ArrayList<Calendar> dates;
    private ArrayList<String> frameTimes;
    private TileListener listener;

    /**
     * Requests received so far, grouped by frame time until each group is complete.
     */
    private HashMap<String, ArrayList<TileRequest>> pendingTiles = new HashMap<>();

    public TileMosaicBuilder(GoogleMap map, String baseLayer, String product, String style,
                             ValidFrames validFrames, int frameCount) {
        this.frameCount = frameCount;
        this.baseLayer = baseLayer;
        this.product = product;
        this.style = style;
        this.map = map;
        this.paint = new Paint();
        this.srcRect = new Rect();
        this.dstRect = new Rect();

        ValidFrames mergedFrames = TileUtils.mergeLayerTimes(validFrames, baseLayer);
        dates = (ArrayList<Calendar>) TileUtils.getRecentDates(mergedFrames, baseLayer, frameCount);
        frameTimes = TileUtils.getLayerTimes(mergedFrames, baseLayer, product, frameCount);
    }

    /**
     * Draws each 256-pixel source tile into a 128-pixel cell at its grid offset; for example, a 3
     * by 3 grid yields a 384 by 384 ARGB bitmap. Tile bytes are read from TileDiskCache, and a
     * tile that is missing or fails to decode leaves its cell empty. If the bitmap cannot be
     * created, null is still delivered.
     */
    private void composeTiles(ArrayList<TileRequest> requests) {
        final int tw = 128;
        final int th = 128;
        int mw = columns * tw;
        int mh = rows * th;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = TileUtils.createBitmap(mw, mh, config);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);

            for (TileRequest r : requests) {
                int x = r.getColumn();
                int y = r.getRow();
                // Offsets are measured from bottomRight.x, the smallest column, and from
                // topLeft.y, the smallest row, as loadTiles iterates them.
                int left = (x - bottomRight.x) * tw;
                int top = (y - topLeft.y) * th;
                // Source tiles are drawn scaled down into their mosaic cell.
                srcRect.set(0, 0, 256, 256);
                dstRect.set(left, top, left + tw, top + th);

                byte[] data = TileDiskCache.load(r);
                if (data != null) {
                    Bitmap tile = TileUtils.decodeBitmap(data, 0, data.length);
                    if (tile != null) {
                        canvas.drawBitmap(tile, srcRect, dstRect, paint);
                        tile.recycle();
                    }
                }

            }

        }

        // Every request in a group has the same time, so the first one names the frame.
        String time = requests.get(0).getTime();
        deliverMosaic(bitmap, time);
    }

    private void loadTiles() {

        // Compute the zoom level
        CameraPosition position = map.getCameraPosition();
        // Rounded up, so a camera zoom of 5.2 loads tiles at level 6.
        zoom = (int) Math.ceil(position.zoom);
        visibleRegion = map.getProjection().getVisibleRegion();
        LatLngBounds bounds = visibleRegion.latLngBounds;
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // Find the tile coordinates for lat/lng bounds
        topLeft = TileUtils.latLngToTile(ne, zoom);
        bottomRight = TileUtils.latLngToTile(sw, zoom);

        // For example, corner tiles (10, 4) for topLeft and (8, 6) for bottomRight give 3 columns
        // and 3 rows, which is 9 requests per frame time.
        columns = topLeft.x - bottomRight.x + 1;
        rows = bottomRight.y - topLeft.y + 1;

        // Build tile requests
        ArrayList<TileRequest> requests = new ArrayList<>();
        // Requests for all frame times are queued at once, and onTileLoaded tracks when each frame
        // is complete.
        for (String time : frameTimes) {
            for (int x = bottomRight.x; x <= topLeft.x; x++) {
                for (int y = topLeft.y; y <= bottomRight.y; y++) {
                    TileRequest request = new TileRequest(x, y, zoom, product, style, time);
                    requests.add(request);
                }
            }
        }

        double[] b = TileUtils.tileBoundsLatLng(bottomRight.x, bottomRight.y, zoom);
        double minLng = b[1];
        double minLat = -b[2];

        b = TileUtils.tileBoundsLatLng(topLeft.x, topLeft.y, zoom);
        double maxLng = b[3];
        double maxLat = -b[0];

        // The overlay bounds span the outer tiles of the grid rather than the visible region, so
        // the image matches the whole tiles it was built from.
        this.bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

        // Initiate tile loading
        TileLoader loader = TileLoader.getInstance();
        // The loader is shared, so setting this builder as its listener routes tile callbacks
        // here.
        loader.setListener(this);
        loader.loadTiles(requests, product, style);
    }

    private void deliverMosaic(final Bitmap bitmap, final String time) {
        // With no listener and a bitmap, the bitmap is recycled at once; otherwise the result is
        // posted to the main looper.
        if (!(listener == null && bitmap != null)) {
            Context context = OverlayManager.getInstance().getContext();
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The index is the frame's position in frameTimes, which OverlayLayer uses in
                    // its frame key.
                    int index = frameTimes.indexOf(time);
                    if (listener != null)
                        listener.onTileReady(bitmap, index, TileMosaicBuilder.this.bounds);
                    // The bitmap is recycled right after onTileReady returns, so the listener must
                    // not keep it.
                    if (bitmap != null)
                        bitmap.recycle();
                }
            });
        } else
            bitmap.recycle();
    }


    //
    // TileCallback overrides
    //

    @Override
    public void onTileLoaded(TileRequest request, byte[] imageData) {
        // The tile count per frame comes from the most recent loadTiles.
        final int tilesPerFrame = columns * rows;

        // Gather tiles by time from incoming requests.
        synchronized (pendingTiles) {
            ArrayList<TileRequest> tiles = pendingTiles.get(request.getTime());
            if (tiles == null)
                tiles = new ArrayList<>();

            tiles.add(request);
            pendingTiles.put(request.getTime(), tiles);

            // A group is complete when its count reaches the grid size. It is removed and composed
            // while the lock is still held.
            if (tiles.size() == tilesPerFrame) {
                pendingTiles.remove(request.getTime());
                composeTiles(tiles);
            }
        }

    }

    //
    // Properties
    //

    public void setListener(TileListener listener) {
        // A non-null listener starts the build. Setting null only detaches it, after which results
        // are recycled or dropped.
        this.listener = listener;
        if (listener != null) {
            listener.onDatesLoaded(dates);
            loadTiles();
        }
    }


}
