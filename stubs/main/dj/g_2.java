// Stands in for OpenCV's MatOfPoint2f (minified as dj.g_2): a list of points.
package dj;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

/** A vector of 2D points. */
public final class g_2 extends Mat {
    public final List<h_2> points = new ArrayList<>();

    /** Replaces the points with the given ones. */
    public void q(List<h_2> list) {
        points.clear();
        points.addAll(list);
        rows = points.size();
        cols = 1;
    }

    @Override
    public void k() {
        super.k();
        points.clear();
    }
}
