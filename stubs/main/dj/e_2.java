// Stands in for OpenCV's MatOfDMatch (minified as dj.e_2): matches kept as 4-channel rows
// (query index, train index, image index, distance).
package dj;

import org.opencv.core.Mat;

/** A vector of matches. */
public final class e_2 extends Mat {
    /** Allocates the given number of rows of the given type. */
    public void d(int rows, int type) {
        create(rows, 1, type);
    }

    /** Puts the values from the first element on. */
    public void j(float[] values) {
        for (int index = 0; index < Math.min(values.length, data.length); index++) {
            data[index] = values[index];
        }
    }

    /** The matches. */
    public b_2[] q() {
        b_2[] matches = new b_2[rows];
        for (int row = 0; row < rows; row++) {
            int offset = row * 4;
            matches[row] = new b_2((int) data[offset], (int) data[offset + 1], (int) data[offset + 2], (float) data[offset + 3]);
        }
        return matches;
    }
}
