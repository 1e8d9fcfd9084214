// Stand-in for Google Maps' com.google.android.gms.maps.model.TileProvider (play-services-maps): the renderer asks
// it for each tile it shows; null means "no tile yet, ask again later", NO_TILE means "there is none".
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
