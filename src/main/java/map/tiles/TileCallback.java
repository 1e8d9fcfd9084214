/*
 * Receives a tile's bytes, or null, once a load finishes.
 */
package map.tiles;

interface TileCallback {
	void onTileLoaded(TileRequest request, byte[] data);
}
