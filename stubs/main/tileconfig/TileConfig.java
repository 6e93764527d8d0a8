// Stands in for the map library's tile system: Web-Mercator projection of degrees to map pixels.
package tileconfig;

import android.graphics.PointF;

/** Tile size and the projection between degrees and pixels of the whole map at a zoom level. */
public final class TileConfig {
    public static int tileSize = 256;

    private static final double MAX_LATITUDE = 85.05112878;

    private TileConfig() {
    }

    /** The width (and height) in pixels of the whole map at that zoom. */
    public static double mapSize(float zoom) {
        return tileSize * Math.pow(2, zoom);
    }

    /** The map pixel of a latitude and longitude at that zoom; fills reuse when given. */
    public static PointF toPixels(double latitude, double longitude, float zoom, PointF reuse) {
        PointF out = reuse != null ? reuse : new PointF();
        double size = mapSize(zoom);
        double sinLatitude = Math.sin(Math.toRadians(clamp(latitude, -MAX_LATITUDE, MAX_LATITUDE)));
        out.x = (float) ((longitude + 180) / 360 * size);
        out.y = (float) ((0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * size);
        return out;
    }

    /** The latitude of a map pixel row at that zoom. */
    public static double latitudeOf(double y, float zoom) {
        double n = Math.PI - 2 * Math.PI * y / mapSize(zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** The longitude of a map pixel column at that zoom. */
    public static double longitudeOf(double x, float zoom) {
        return x / mapSize(zoom) * 360 - 180;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
