// Stands in for OpenCV's Point (minified as dj.h_2).
package dj;

/** A 2D point. */
public final class h_2 {
    public final double x;
    public final double y;

    public h_2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
