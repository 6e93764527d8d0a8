// Stands in for OpenCV's MatOfKeyPoint (minified as dj.f_2): a list of keypoints.
package dj;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

/** A vector of keypoints. */
public final class f_2 extends Mat {
    public final List<c_2> keypoints = new ArrayList<>();

    /** The keypoints. */
    public List<c_2> q() {
        return keypoints;
    }
}
