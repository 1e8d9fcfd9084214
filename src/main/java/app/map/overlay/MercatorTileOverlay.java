/*
 * Splits a map viewport into a grid of Mercator tiles for one zoom level and hands out pooled tile
 * objects holding each tile's column, row, geographic bounds and on-screen top-left point.
 * updateViewport must run first: it passes the bounds to the projection base class and derives the
 * tile sizes and the latitude offset that later screen points are shifted by. initTiles then
 * builds the grid once from the projected top-left and bottom-right viewport corners, wrapping
 * column numbers from the last column back to 0, and records the tiles in a set and in a
 * row/column index. getTile answers from that index and builds missing tiles on demand. Tiles and
 * overlays both come from static object pools, and reset returns every indexed tile to the tile
 * pool.
 */
package app.map.overlay;

import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.tiles.MapTile;
import app.map.tiles.TileLayer;
import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

/**
 * Tile overlay class for google map painters that represents mercator projection
 * of the given viewport on the map
 */
class MercatorTileOverlay extends MercatorProjection implements TileLayer
{
    /**
     * Mutable pooled tile record; equals and hashCode use only column, row and zoom, so two tiles
     * at the same place compare equal whatever their size, bounds or screen point.
     */
    private static class MercatorTile implements MapTile
    {
        private LatLngBounds    bounds;
        private int             x;
        private int             y;
        private PointF          screenPoint;
        private int             tileSize;
        private int             zoom;
        
        /**
         * Brings a recycled tile back to a fresh instance's state, so isInitialized reports false
         * until a screen point and bounds are set again.
         */
        private void reset()
        {
            x = 0;
            y = 0;
            zoom = 0;
            tileSize = 0;
            screenPoint = null;
            bounds = null;
        }
        
        private void setBounds(LatLngBounds bounds)
        {
            this.bounds = bounds;
        }
        
        private void setTileSize(int tileSize)
        {
            this.tileSize = tileSize;
        }
        
        private void setScreenPoint(PointF screenPoint)
        {
            this.screenPoint = screenPoint;
        }
        
        private void setX(int x)
        {
            this.x = x;
        }
        
        private void setY(int y)
        {
            this.y = y;
        }
        
        private void setZoom(int zoom)
        {
            this.zoom = zoom;
        }
        
        @Override
        public int getX()
        {
            return x;
        }
        
        @Override
        public int getY()
        {
            return y;
        }
        
        @Override
        public int getZoom()
        {
            return zoom;
        }
        
        @Override
        public LatLngBounds getBounds()
        {
            return bounds;
        }
        
        @Override
        public PointF getScreenPoint()
        {
            return screenPoint;
        }
        
        @Override
        public int getTileSize()
        {
            return tileSize;
        }
        
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null)
            {
                return false;
            }
            // An exact class match rather than instanceof, so only MercatorTile instances can be
            // equal.
            if (MercatorTile.class != o.getClass())
            {
                return false;
            }
            
            MercatorTile other = (MercatorTile) o;
            if (x != other.x)
            {
                return false;
            }
            else if (y != other.y)
            {
                return false;
            }
            else if (zoom != other.zoom)
            {
                return false;
            }
            
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Example: x=1, y=2, zoom=3 gives 32, then 31*32+2=994, then 31*994+3=30817.
            int result = 31 + x;
            result = 31 * result + y;
            result = 31 * result + zoom;
            
            return result;
        }
        
        @Override
        public boolean isInitialized()
        {
            return screenPoint != null && bounds != null;
        }
        
        @Override
        public String toString()
        {
            return MercatorTile.class.getSimpleName() + " [" + "mX=" + x + ", mY=" + y + ", mZoom=" + zoom + ", mTileSize=" + tileSize
                     + ", mTopLeftOnScreenPoint=" + screenPoint + ", mTileGeoBounds=" + bounds + "]";
        }
    }

    /**
     * Creates and resets pooled tile instances
     */
    private static class MercatorTileFactory implements PoolFactory<MercatorTile>
    {
        @Override
        public String getPoolName()
        {
            return "WSIMapTileImplInstancesPool";
        }
        
        @Override
        public MercatorTile create()
        {
            return new MercatorTile();
        }
        
        @Override
        public void recycle(MercatorTile instance)
        {
            // Runs when a tile goes back to the pool and drops its bounds and screen point
            // references.
            instance.reset();
        }
    }

    /**
     * Creates and resets pooled overlay instances
     */
    private static class MercatorOverlayFactory implements PoolFactory<MercatorTileOverlay>
    {
        @Override
        public String getPoolName()
        {
            return "TiledOverlayMercatorWSIMapProjectionInstancesPool";
        }
        
        @Override
        public MercatorTileOverlay create()
        {
            return new MercatorTileOverlay();
        }
        
        @Override
        public void recycle(MercatorTileOverlay instance)
        {
            // The overlay's reset also releases all of its indexed tiles back to tilePool.
            instance.reset();
        }
    }
    
    /**
     * Static, so it is shared by every overlay; tiles built here go back to it through reset.
     */
    private static final ObjectPool<MercatorTile> tilePool = Pools.create(1000, new MercatorTileFactory());

    static final ObjectPool<MercatorTileOverlay> overlayPool = Pools.create(50, new MercatorOverlayFactory());

    /**
     * Holds the grid tiles, deduplicated by column, row and zoom; getTiles returns this set
     * itself, so callers see reset clear it.
     */
    private final Set<MapTile> tileSet = new HashSet<>();
    /**
     * Maps row number to (column number to tile), guarded by locking on itself; it holds every
     * grid tile plus each tile built by getTile, and it is what reset releases.
     */
    private final SparseArray<SparseArray<MercatorTile>> tileIndex = new SparseArray<>();

    /**
     * Column numbers are measured from world x plus this value, so world x of -halfWorld falls in
     * column 0.
     */
    private double halfWorld;
    /**
     * World-unit y shift subtracted from every translated point; nonzero only when the viewport's
     * north edge lies beyond the clamped latitude.
     */
    private double latitudeOffset;
    private double tileWorldSize;
    /**
     * 2^zoom; lastTileIndex is one less and is where column numbering wraps to 0.
     */
    private int tilesPerSide;
    private int lastTileIndex;
    private int tilePixelSize;
    private int zoom;
    /**
     * Row-major grid; null until initTiles allocates it and again after reset.
     */
    private MercatorTile[][] tiles;
    private boolean isRecycled;

    /**
     * Returns null when either the row or the column is not indexed.
     */
    private MercatorTile findTile(int x, int y)
    {
    	synchronized (tileIndex)
        {
            MercatorTile result = null;
            SparseArray<MercatorTile> row =  tileIndex.get(y);
            if (row != null)
            {
                result = row.get(x);
            }
            return result;
        }
    }

    private double subtractHalfWorld(double value)
    {
        return value - halfWorld;
    }

    private double addHalfWorld(double value)
    {
        return value + halfWorld;
    }

    /**
     * Creates the row map on first use; a tile with an already indexed column and row replaces the
     * earlier entry.
     */
    private void indexTile(MercatorTile tile)
    {
        synchronized (tileIndex)
        {
            int y = tile.getY();
            SparseArray<MercatorTile> row =  tileIndex.get(y);
            if (row == null)
            {
                row = new SparseArray<>();
                tileIndex.put(y, row);
            }
            row.put(tile.getX(), tile);
        }
    }
    /**
     * Wraps column numbers; with lastTileIndex 7, 3 gives 4 and 7 gives 0.
     */
    private int nextIndex(int i)
    {
        return lastTileIndex == i ? 0 : ++i;
    }

    /**
     * Counts columns inclusively, wrapping when the range crosses column 0; with lastTileIndex 7,
     * from 6 to 1 visits 6, 7, 0, 1 and returns 4, and from equal to to returns 1.
     */
    private int countSteps(int from, int to)
    {
        if(from < to)
        {
            return to - from + 1;
        }
        
        int result = 0;
        boolean finished = false;;
        while(!finished)
        {
            finished = from == to;
            result++;
            from = nextIndex(from);
        }

        return result;
    }

    /**
     * Keeps latitude within ±85.0511 degrees, the usual Web Mercator limit, where the projected y
     * stays finite.
     */
    private double clampLatitude(double latitude)
    {
        double result = latitude;
        if(result>85.0511)
        {
            result = 85.0511;
        }
        else
        {
            if(result<-85.0511)
            {
                result = -85.0511;
            }
        }

        return result;
    }

    /**
     * Finds the tile containing a world point and fills a pooled tile for it. Example with
     * worldSize 2048 at zoom 3: tileWorldSize 256, halfWorld 1024, so x=-100 gives (924/256)=3,
     * and the tile's world left edge is 3*256-1024=-256.
     */
    private MercatorTile createTile(PointD coordinates)
    {
        // Y axis is upside down
        int y = (int) (coordinates.y / tileWorldSize);
        // Map is cyclic, no negative values possible
        int x = (int)(addHalfWorld(coordinates.x) / tileWorldSize);

        ObjectPool<PointD> pointPool = MercatorTileOverlay.pointPool;
        PointD worldTopLeft = pointPool.acquire();
        worldTopLeft.x = subtractHalfWorld(x * tileWorldSize);
        worldTopLeft.y = y * tileWorldSize;

        PointD worldBottomRight = pointPool.acquire();
        worldBottomRight.x = worldTopLeft.x + tileWorldSize;
        worldBottomRight.y = worldTopLeft.y + tileWorldSize;

        LatLng geoTopLeft = unproject(worldTopLeft);
        LatLng geoBottomRight = unproject(worldBottomRight);
        // World y grows downward, so the top-left corner projects to the north-west; the corners
        // are recombined into southwest and northeast for LatLngBounds.
        LatLng bottomLeft = new LatLng(geoBottomRight.latitude, geoTopLeft.longitude);
        LatLng topRight = new LatLng(geoTopLeft.latitude, geoBottomRight.longitude);
        LatLngBounds tileGeoBounds = new LatLngBounds(bottomLeft, topRight);

        PointD softBound =  pointPool.acquire();

        // Goes through this class's override, so the resulting screen y already has latitudeOffset
        // subtracted.
        translatePoint(worldTopLeft, tileGeoBounds.southwest.longitude, softBound);

        MercatorTile tile = tilePool.acquire();
        tile.setX(x);
        tile.setY(y);
        tile.setZoom(zoom);
        tile.setTileSize(tilePixelSize);
        
        
        tile.setScreenPoint(new PointF((float)softBound.x, (float)softBound.y));
        tile.setBounds(tileGeoBounds);

        // The tile keeps only new PointF and LatLng objects, so the pooled points can be returned.
        pointPool.release(worldTopLeft);
        pointPool.release(worldBottomRight);
        pointPool.release(softBound);
        return tile;
    }

    @Override
    public boolean isRecycled()
    {
        return isRecycled;
    }

    @Override
    public void initTiles()
    {
        // Builds the grid only once per viewport; reset sets tiles back to null. A later call
        // retries only if the failure came before the grid was allocated.
        if(tiles != null)
        {
            return;
        }

        try
        {
            MercatorTile tileA = createTile(topLeft);
            MercatorTile tileB = createTile(bottomRight);

            int topLeftRow = tileA.getY();
            int topLeftColumn = tileA.getX();

            // Rows do not wrap, but columns do, so only the column count uses countSteps.
            int rowCount = tileB.getY() - topLeftRow + 1;
            int columnCount = countSteps(topLeftColumn, tileB.getX());

            tiles = (MercatorTile[][]) Array.newInstance(MercatorTile.class, rowCount, columnCount);

            tiles[0][0] = tileA;
            PointF topLeftScreenPoint = tiles[0][0].getScreenPoint();

            int lastRowIdx = rowCount - 1;
            int lastColumnIdx = columnCount - 1;
            tiles[lastRowIdx][lastColumnIdx] = tileB;
            // The bottom-right tile's own screen point is replaced by one placed on the grid from
            // the top-left tile, so all cells line up exactly in multiples of tilePixelSize.
            tileB.setScreenPoint(new PointF(topLeftScreenPoint.x + lastColumnIdx * tilePixelSize, topLeftScreenPoint.y + lastRowIdx * tilePixelSize));

            for(int rIdx=0;rIdx < rowCount; rIdx++)
            {
                int rowNumber = topLeftRow + rIdx;
                for(int cIdx=0;cIdx < columnCount; cIdx++)
                {
                   // The two corner tiles are already filled in.
                   if((rIdx == 0 && cIdx == 0) || (lastRowIdx == rIdx && lastColumnIdx == cIdx))
                   {
                       continue;
                   }
                   // Walks cIdx steps from the first column with wraparound, so a grid crossing
                   // the last column continues at 0.
                   int columnNumber = topLeftColumn;
                   for(int i = 0;i<cIdx; i++)
                   {
                       columnNumber = nextIndex(columnNumber);
                   }
                   
                   ObjectPool<PointD> pointPool = MercatorTileOverlay.pointPool;
                   PointD worldTopLeft = pointPool.acquire();
                   worldTopLeft.x = subtractHalfWorld(columnNumber * tileWorldSize);
                   worldTopLeft.y = rowNumber * tileWorldSize;

                   PointD worldBottomRight = pointPool.acquire();
                   worldBottomRight.x = worldTopLeft.x + tileWorldSize;
                   worldBottomRight.y = worldTopLeft.y + tileWorldSize;

                   // The builder orders the two corners into southwest and northeast itself.
                   LatLngBounds bounds = LatLngBounds.builder()
                           .include(unproject(worldTopLeft))
                                   .include(unproject(worldBottomRight))
                                   .build();

                   // Screen positions are offsets from the top-left tile, not separate
                   // projections.
                   PointF point = new PointF(topLeftScreenPoint.x + cIdx * tilePixelSize, topLeftScreenPoint.y + rIdx * tilePixelSize);

                   tiles[rIdx][cIdx] = tilePool.acquire();
                   tiles[rIdx][cIdx].setX(columnNumber);
                   tiles[rIdx][cIdx].setY(rowNumber);
                   tiles[rIdx][cIdx].setZoom(zoom);
                   tiles[rIdx][cIdx].setTileSize(tilePixelSize);
                   tiles[rIdx][cIdx].setScreenPoint(point);
                   tiles[rIdx][cIdx].setBounds(bounds);

                   pointPool.release(worldTopLeft);
                   pointPool.release(worldBottomRight);
               }
           }

            // Every grid tile goes into the index here, which is how reset later finds and
            // releases it.
            for (MercatorTile[] tileRow : tiles)
            {
                for (MercatorTile tile : tileRow)
                {
                    tileSet.add(tile);
                    indexTile(tile);
                }
            }

        }
        catch(IllegalArgumentException e)
        {
            // Invalid viewport: the tile grid is left unset
        }
    }

    @Override
    public TileLayer getProjection()
    {
        return this;
    }

    @Override
    public Set<MapTile> getTiles()
    {
        return tileSet;
    }

    @Override
    public MapTile getTile(int x, int y, int zoom)
    {
        // Only tiles for the current zoom are served.
        if(this.zoom != zoom)
        {
            return null;
        }
        
        MercatorTile tile = findTile(x, y);
        if(tile != null)
        {
            return tile;
        }

        ObjectPool<PointD> pointPool = MercatorTileOverlay.pointPool;
        PointD worldTopLeft = pointPool.acquire();
        // 5 is intended for eliminate the impact of some action that may be performed in identifying point
        worldTopLeft.x = subtractHalfWorld(x * tileWorldSize) +5;
        worldTopLeft.y = y * tileWorldSize +5;
        // Example with tileWorldSize 256 and halfWorld 1024: x=3 gives -256+5=-251, and createTile
        // computes (-251+1024)/256=3.02, which truncates to column 3.
        tile = createTile(worldTopLeft);
        // Indexed so later lookups reuse it and reset releases it; it is not added to tileSet or
        // to the grid.
        indexTile(tile);
        
        pointPool.release(worldTopLeft);
        return tile;
    }

    @Override
    public MapTile[][] getTileArray()
    {
        return tiles;
    }

    @Override
    public void updateViewport(final int mapTileSizePx,LatLngBounds bounds, int zoom)
    {
        // The base class receives the bounds even when they are null; in that case the tile fields
        // below keep their previous values.
        super.updateBounds(mapTileSizePx, bounds);
        if(bounds == null)
        {
            return;
        }

        // Difference between the unclamped projection of the north edge and this class's clamped
        // one; it is zero while the north latitude is within ±85.0511.
        double latDelta =  super.projectY(bounds.northeast.latitude) - projectY(bounds.northeast.latitude);

        if(latDelta == 0)
        {
            latDelta = 0;
        }
        
        latitudeOffset = latDelta;
        this.zoom = zoom;

        // Example: zoom 3 gives 8 tiles per side and lastTileIndex 7; with worldSize 2048,
        // tileWorldSize is 256.
        tilesPerSide = (int)Math.pow(2, zoom);
        lastTileIndex = tilesPerSide-1;
        halfWorld = worldSize / 2;
        tileWorldSize = worldSize / tilesPerSide;
        tilePixelSize = (int) Math.round(tileWorldSize);

        // Marks the overlay as live again after it was taken from the pool.
        isRecycled = false;
    }

    @Override
    protected void translatePoint(PointD absolutePoint, double screenX, PointD result)
    {
        super.translatePoint(absolutePoint, screenX, result);
        // Shifts every screen y by the offset from updateViewport, including tile screen points
        // built in createTile.
        result.y -= latitudeOffset;
    }

    @Override
    public void release()
    {
        // The overlay pool's recycle step calls reset on this instance.
        MercatorTileOverlay.overlayPool.release(this);
    }

    @Override
    protected void reset()
    {
        super.reset();

        synchronized (tileIndex)
        {
            // Releasing through the index covers every grid tile and every tile built by getTile,
            // since each one was indexed.
            for( int i = 0; i < tileIndex.size(); i++)
            {
                SparseArray<MercatorTile> tiles = tileIndex.valueAt(i);
                for( int j = 0; j < tiles.size(); j++)
                {
                    tilePool.release(tiles.valueAt(j));
                }
            }
            tileIndex.clear();
        }
        
        if(tiles != null)
        {
            for(int i = 0; i < tiles.length; i++)
            {
                for(int j =0; j < tiles[i].length; j++)
                {
                    // Cells are nulled before the grid is dropped, so the array no longer refers
                    // to tiles that are back in the pool.
                    tiles[i][j] = null;
                }
            }
        }
        this.tileSet.clear();
        tilesPerSide = 0;
        lastTileIndex = 0;
        halfWorld = 0;
        latitudeOffset = 0;
        tileWorldSize = 0;
        tilePixelSize = 0;
        zoom = 0;
        tiles = null;
        isRecycled = true;
    }

    @Override
    protected double projectY(double geoY)
    {
        // Clamping here keeps projections of polar latitudes finite and is what makes latDelta in
        // updateViewport nonzero beyond the limit.
        double y = super.projectY(clampLatitude(geoY));
        return y;
    }
}
