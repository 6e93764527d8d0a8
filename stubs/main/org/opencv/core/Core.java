// Stands in for OpenCV's Core (minified members): transpose and flip of a Mat.
package org.opencv.core;

/** Whole-matrix operations; the destination may be the source. */
public final class Core {
    private Core() {
    }

    /** Transposes src into dst. */
    public static void c(Mat src, Mat dst) {
        dst.assign(src.n());
    }

    /** Flips src into dst: 0 around the x axis, 1 around the y axis, -1 around both. */
    public static void a(Mat src, Mat dst, int flipCode) {
        Mat flipped = src.clone();
        int channels = src.channels;
        for (int row = 0; row < src.rows; row++) {
            for (int col = 0; col < src.cols; col++) {
                int fromRow = flipCode > 0 ? row : src.rows - 1 - row;
                int fromCol = flipCode == 0 ? col : src.cols - 1 - col;
                System.arraycopy(src.data, (fromRow * src.cols + fromCol) * channels, flipped.data, (row * src.cols + col) * channels, channels);
            }
        }
        dst.assign(flipped);
    }
}
