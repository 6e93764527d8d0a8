// Stands in for OpenCV's Scalar (minified as dj.j_2): a drawing colour.
package dj;

/** A colour; the first value is the grey level drawn. */
public final class j_2 {
    public final double[] values;

    public j_2(double first, double second) {
        values = new double[] {first, second};
    }
}
