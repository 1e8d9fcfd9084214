package map.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves tiles for a single fixed time, the newest merged time of baseLayer.
 */
class SwarmTileProvider extends UrlTileProvider {

    private String products;
    private String style;
    private String latestTime;
    private String baseLayer;
    private int step;

    public SwarmTileProvider(int width, int height, String baseLayer, String products,
                             String style, ValidFrames validFrames) {
        super(width, height);
        step = 1;
        this.baseLayer = baseLayer;
        this.products = products;
        this.style = style;

        ValidFrames mergedFrames = TileUtils.mergeLayerTimes(validFrames, baseLayer);
        ArrayList<String> times = TileUtils.getLayerTimes(mergedFrames,
                this.baseLayer, this.products, step);
        // The times list must be non-empty; its last entry is used.
        latestTime = times.get(times.size() - 1);
    }

    /**
     * Builds the URL of the tile image for the given tile coordinates.
     *
     * @param x          x coordinate of the tile
     * @param y          y coordinate of the tile
     * @param zoomLevel  zoom level of the tile
     * @return a URL pointing to the tile image, or null if it is malformed
     */
    @Override
    public URL getTileUrl(int x, int y, int zoomLevel) {
        String[] productArray = products.split(",");
        String baseUrl = OverlayManager.getInstance().getBaseUrl();
        boolean useStyle = style != null && style.length() > 0;
        String pf;
        String str;

        // One product uses the tile endpoint, as in ".../tile/a/T/z/x/y.png?STYLE=s". A comma list
        // such as "a,b" uses the composite one, as in
        // ".../comptile/z/x/y.png?LAYERS=a,b&TIMES=T&STYLES=s".
        if (productArray.length == 1) {
            pf = "";
            if (useStyle)
                pf = String.format("?STYLE=%s", style);
            str = String.format(Locale.US, "%s/swarmweb/tile/%s/%s/%d/%d/%d.png%s",
                    baseUrl, products, latestTime, zoomLevel, x, y, pf);
        } else {
            pf = "";
            if (useStyle)
                pf = String.format("&STYLES=%s", style);
            str = String.format(Locale.US, "%s/swarmweb/comptile/%d/%d/%d.png?LAYERS=%s&TIMES=%s%s",
                    baseUrl, zoomLevel, x, y, products, latestTime, pf);
        }

        URL url = null;
        try {
            url = new URL(str);
        } catch (MalformedURLException e) {
            // Eat exception
        }
        return url;
    }
}
