// Stands in for the map library's map view base: zoom level and the visible part of the map, kept within limits.
package mapcore;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import geo.GeoBounds;
import tileconfig.TileConfig;

/**
 * Holds the zoom level and the map pixel at the view's top-left corner. Scrolling and zooming stay
 * within the zoom limits and, when set, the limit bounds.
 */
public abstract class MapSurface extends View {
    protected float zoomLevel;
    protected float minZoomLevel = 0;
    protected float maxZoomLevel = 18;
    protected double mapLeft;
    protected double mapTop;
    /** Runs after every change of the visible part. */
    public Runnable onMove;

    protected MapSurface(Context context) {
        super(context);
    }

    /** The bounds the visible part stays within, or null for none. */
    protected GeoBounds limit() {
        return null;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setMinZoomLevel(float level) {
        minZoomLevel = level;
        setZoom(zoomLevel, null, null);
    }

    public void setMaxZoomLevel(float level) {
        maxZoomLevel = level;
        setZoom(zoomLevel, null, null);
    }

    /** Zooms about focus (view pixels; null is the centre), within the zoom limits, then runs done. */
    public void setZoom(float level, PointF focus, Runnable done) {
        float target = Math.max(minZoomLevel, Math.min(maxZoomLevel, level));
        float focusX = focus != null ? focus.x : getWidth() / 2f;
        float focusY = focus != null ? focus.y : getHeight() / 2f;
        double scale = Math.pow(2, target - zoomLevel);
        mapLeft = (mapLeft + focusX) * scale - focusX;
        mapTop = (mapTop + focusY) * scale - focusY;
        zoomLevel = target;
        moved();
        if (done != null) {
            done.run();
        }
    }

    /** Moves the visible part by view pixels. */
    public void scrollMapBy(double dx, double dy) {
        mapLeft += dx;
        mapTop += dy;
        moved();
    }

    /** Centres the view on a map point given in degrees. */
    public void centreOn(double latitude, double longitude) {
        PointF centre = TileConfig.toPixels(latitude, longitude, zoomLevel, null);
        mapLeft = centre.x - getWidth() / 2f;
        mapTop = centre.y - getHeight() / 2f;
        moved();
    }

    /** The visible part in degrees. */
    public GeoBounds getBoundingBox() {
        return new GeoBounds(TileConfig.latitudeOf(mapTop, zoomLevel),
                TileConfig.longitudeOf(mapLeft + getWidth(), zoomLevel),
                TileConfig.latitudeOf(mapTop + getHeight(), zoomLevel),
                TileConfig.longitudeOf(mapLeft, zoomLevel));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mapLeft -= (width - oldWidth) / 2.0;
        mapTop -= (height - oldHeight) / 2.0;
        moved();
    }

    private void moved() {
        GeoBounds limit = limit();
        if (limit != null) {
            PointF northWest = TileConfig.toPixels(limit.north, limit.west, zoomLevel, null);
            PointF southEast = TileConfig.toPixels(limit.south, limit.east, zoomLevel, null);
            mapLeft = keepWithin(mapLeft, northWest.x, southEast.x, getWidth());
            mapTop = keepWithin(mapTop, northWest.y, southEast.y, getHeight());
        }
        invalidate();
        if (onMove != null) {
            onMove.run();
        }
    }

    /** Keeps [start, start + length] inside [low, high], or centres it when it is the longer one. */
    private static double keepWithin(double start, double low, double high, int length) {
        if (high - low <= length) {
            return (low + high - length) / 2;
        }
        return Math.max(low, Math.min(high - length, start));
    }
}
