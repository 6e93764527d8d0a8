/*
 * Draws one zoom level's tile grid over a rectangle. It works out which tile columns and rows the
 * rectangle covers and hands each cell to a subclass. prepareLevel runs once per pass before any
 * drawTile call, and cancelPending then aborts whatever is in pendingLoads.
 */
package app.tiles;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import mathutil.TileMath;
import tileconfig.TileConfig;
import tilekey.TileKey;
import tileloading.PendingTile;

import java.util.ArrayList;

public abstract class TileRenderer {

    public final Point tileMin = new Point();
    public final Point tileMax = new Point();
    public final Point tileCenter = new Point();
    public ArrayList pendingLoads = new ArrayList();

    public final int drawTiles(Canvas canvas, String key, float levelFraction, int size, Rect pos, Rect clip) {
        // Tile range covering the rect, padded by one tile on each side.
        tileMin.x = pos.left / TileConfig.tileSize;
        tileMin.y = pos.top / TileConfig.tileSize;
        tileMin.offset(-1, -1);
        tileMax.x = pos.right / TileConfig.tileSize;
        tileMax.y = pos.bottom / TileConfig.tileSize;
        tileMax.offset(1, 1);
        // E.g. tileSize 256 and pos (300,100,900,600): min (1,0) padded to (0,-1), max (3,2)
        // padded to (4,3), center (2,1), and 25 tiles are returned.
        tileCenter.set((tileMin.x + tileMax.x) / 2,
                (tileMin.y + tileMax.y) / 2);
        int level = (int)Math.floor(levelFraction);

        // Tiles per side at this level, e.g. level 2 gives 4; level must stay below 31 for this to
        // stay positive.
        int tileRows = 1 << level;

        prepareLevel(size, levelFraction);
        for (int j = tileMin.y; j <= tileMax.y; j++)
            for (int i = tileMin.x; i <= tileMax.x; i++) {
                int y = TileMath.wrap(j, tileRows);
                int x = TileMath.wrap(i, tileRows);
                // Wrapped x and y form the TileKey, while the raw i and j go to drawTile as cx and
                // cy.
                drawTile(canvas, key, size, new TileKey(level, x, y, key), i, j, clip);
            }
        cancelPending();
        return (tileMax.y - tileMin.y + 1) * (tileMax.x - tileMin.x + 1);
    }

    public abstract void prepareLevel(int size, float levelFraction);

    public abstract void drawTile(Canvas canvas, String key, int size, TileKey tileKey, int cx, int cy, Rect clip);


    public void cancelPending() {
        // new Handler() binds to the calling thread's Looper; the aborts run about 1 ms later,
        // after this pass returns, and then pendingLoads is emptied.
        Handler caller = new Handler();
        caller.postDelayed(new Runnable() {
            public final void run() {
                for (PendingTile tile : (ArrayList<PendingTile>) pendingLoads)
                    tile.abort(false);
                pendingLoads.clear();
            }
        }, 1L);
    }
}
