// Stands in for OpenCV's Mat (org.opencv.core.Mat, minified members): a plain row-major matrix of
// doubles with 1 to 4 channels, kept in Java memory.
package org.opencv.core;

/** A rows x cols matrix; the type packs the channel count as OpenCV's CvType does. */
public class Mat {
    public int rows;
    public int cols;
    public int channels;
    public double[] data;

    public Mat() {
        this(0, 0, 0);
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Reallocates the matrix with the given shape and type. */
    public void create(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.channels = (type >> 3) + 1;
        this.data = new double[rows * cols * channels];
    }

    /** Puts unsigned bytes from the first element on, as far as the matrix holds. */
    public void i(byte[] bytes) {
        for (int index = 0; index < Math.min(bytes.length, data.length); index++) {
            data[index] = bytes[index] & 0xff;
        }
    }

    /** The top-left rows x cols region, as a copy. */
    public Mat m(int rows, int cols) {
        Mat region = new Mat(rows, cols, (channels - 1) << 3);
        for (int row = 0; row < rows; row++) {
            System.arraycopy(data, row * this.cols * channels, region.data, row * cols * channels, cols * channels);
        }
        return region;
    }

    public int l() {
        return rows;
    }

    public int c() {
        return cols;
    }

    /** The transposed matrix. */
    public Mat n() {
        Mat transposed = new Mat(cols, rows, (channels - 1) << 3);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                for (int channel = 0; channel < channels; channel++) {
                    transposed.data[(col * rows + row) * channels + channel] = data[(row * cols + col) * channels + channel];
                }
            }
        }
        return transposed;
    }

    /** True when the matrix has no element. */
    public boolean e() {
        return rows * cols == 0;
    }

    /** The channels of one element, or null outside the matrix. */
    public double[] h(int row, int col) {
        if (row < 0 || col < 0 || row >= rows || col >= cols) {
            return null;
        }
        double[] value = new double[channels];
        System.arraycopy(data, (row * cols + col) * channels, value, 0, channels);
        return value;
    }

    /** Frees the elements. */
    public void k() {
        rows = 0;
        cols = 0;
        data = new double[0];
    }

    /** Takes over the shape and elements of another matrix. */
    public void assign(Mat other) {
        rows = other.rows;
        cols = other.cols;
        channels = other.channels;
        data = other.data.clone();
    }

    @Override
    public Mat clone() {
        Mat copy = new Mat();
        copy.assign(this);
        return copy;
    }
}
