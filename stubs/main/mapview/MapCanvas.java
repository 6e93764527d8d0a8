// Stands in for the map library's map view: draws a tile layer with pan (drag, fling) and zoom (pinch, double tap).
package mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.HashMap;
import java.util.HashSet;

import app.tiles.TileRenderer;
import geo.GeoBounds;
import layers.MapLayer;
import mapcore.MapController;
import mapcore.MapSurface;
import tileconfig.TileConfig;
import tilekey.TileKey;
import tileloading.PendingTile;

/** Shows one layer, drawn tile by tile through a {@link TileRenderer}; tiles load in the background. */
public class MapCanvas extends MapSurface {
    public final MapController controller;
    public Boolean interactive = Boolean.TRUE;
    public final MapLayer layer;

    private final LruCache<TileKey, Bitmap> tiles = new LruCache<>(64);
    private final HashSet<TileKey> missing = new HashSet<>();
    private final HashMap<TileKey, PendingTile> loading = new HashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;
    private GeoBounds pendingBounds;
    private boolean pendingFit;
    private boolean pendingWhole;
    private final ScaleGestureDetector pinch;
    private final TileRenderer renderer = new TileRenderer() {
        @Override
        public void prepareLevel(int size, float levelFraction) {
            // Every load still running is stale unless a tile of this pass claims it back.
            pendingLoads.clear();
            pendingLoads.addAll(loading.values());
        }

        @Override
        public void drawTile(Canvas canvas, String key, int size, TileKey tileKey, int cx, int cy, Rect clip) {
            // The layer is one image: wrapped copies are not drawn.
            if (cx != tileKey.x || cy != tileKey.y) {
                return;
            }
            Bitmap bitmap = tiles.get(tileKey);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect(cx * size, cy * size, (cx + 1) * size, (cy + 1) * size), paint);
            } else if (loading.containsKey(tileKey)) {
                pendingLoads.remove(loading.get(tileKey));
            } else if (!missing.contains(tileKey)) {
                load(tileKey);
            }
        }

        @Override
        public void cancelPending() {
            for (Object stale : pendingLoads) {
                loading.remove(((PendingTile) stale).key);
            }
            super.cancelPending();
        }
    };

    public MapCanvas(Context context, MapLayer layer) {
        super(context);
        this.layer = layer;
        this.controller = new MapController(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                controller.stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent event, float dx, float dy) {
                scrollMapBy(dx, dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
                controller.fling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                setZoom(Math.round(zoomLevel) + 1, new PointF(event.getX(), event.getY()), null);
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float change = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                setZoom(zoomLevel + change, new PointF(detector.getFocusX(), detector.getFocusY()), null);
                return true;
            }
        });
    }

    /**
     * Centres the bounds and zooms so that they fit inside the view (fitInside) or fill it, at a
     * whole level when wholeLevels, within the zoom limits. The change is not animated here.
     */
    public void zoomToBounds(GeoBounds bounds, boolean animated, boolean fitInside, boolean wholeLevels) {
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: done once the size is known.
            pendingBounds = bounds;
            pendingFit = fitInside;
            pendingWhole = wholeLevels;
            return;
        }
        PointF northWest = TileConfig.toPixels(bounds.north, bounds.west, 0, null);
        PointF southEast = TileConfig.toPixels(bounds.south, bounds.east, 0, null);
        double fitX = getWidth() / Math.max(1e-6, southEast.x - northWest.x);
        double fitY = getHeight() / Math.max(1e-6, southEast.y - northWest.y);
        float level = (float) (Math.log(fitInside ? Math.min(fitX, fitY) : Math.max(fitX, fitY)) / Math.log(2));
        if (wholeLevels) {
            level = (float) Math.floor(level);
        }
        controller.stopAnimation();
        setZoom(level, null, null);
        centreOn(TileConfig.latitudeOf((TileConfig.toPixels(bounds.north, 0, zoomLevel, null).y
                + TileConfig.toPixels(bounds.south, 0, zoomLevel, null).y) / 2, zoomLevel), (bounds.west + bounds.east) / 2);
    }

    @Override
    protected GeoBounds limit() {
        return layer.bounds;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (pendingBounds != null && width > 0 && height > 0) {
            GeoBounds bounds = pendingBounds;
            pendingBounds = null;
            zoomToBounds(bounds, false, pendingFit, pendingWhole);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int level = (int) Math.floor(zoomLevel);
        float scale = (float) Math.pow(2, zoomLevel - level);
        Rect visible = new Rect((int) Math.floor(mapLeft / scale), (int) Math.floor(mapTop / scale),
                (int) Math.ceil((mapLeft + getWidth()) / scale), (int) Math.ceil((mapTop + getHeight()) / scale));
        canvas.save();
        // Tiles past the view's edges are cut off, as the map view does (the units do not clip their children).
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.scale(scale, scale);
        canvas.translate((float) (-mapLeft / scale), (float) (-mapTop / scale));
        renderer.drawTiles(canvas, layer.folder.getPath(), zoomLevel, TileConfig.tileSize, visible, visible);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        if (controller.step()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Boolean.TRUE.equals(interactive)) {
            return false;
        }
        pinch.onTouchEvent(event);
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    private void load(TileKey tileKey) {
        PendingTile pending = new PendingTile(tileKey, layer.tileFile(tileKey.level, tileKey.x, tileKey.y),
                new PendingTile.Listener() {
                    @Override
                    public void onTileLoaded(final PendingTile tile, final Bitmap bitmap) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                loading.remove(tile.key);
                                if (bitmap != null) {
                                    tiles.put(tile.key, bitmap);
                                } else {
                                    missing.add(tile.key);
                                }
                                invalidate();
                            }
                        });
                    }
                });
        loading.put(tileKey, pending);
        pending.start();
    }
}
