// Stands in for OpenCV's KeyPoint (minified as dj.c_2): a feature position.
package dj;

/** A keypoint at a point of the image. */
public final class c_2 {
    public final h_2 a;

    public c_2(double x, double y) {
        a = new h_2(x, y);
    }
}
