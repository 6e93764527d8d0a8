// Stands in for OpenCV's MatOfByte (minified as dj.d_2): here only an empty match mask.
package dj;

import org.opencv.core.Mat;

/** A byte vector; empty means every match is drawn. */
public final class d_2 extends Mat {
}
