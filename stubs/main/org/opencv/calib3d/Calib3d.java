// Stands in for OpenCV's Calib3d.findHomography (minified as a): a least-squares fit over every
// point pair (no outlier rejection).
package org.opencv.calib3d;

import org.opencv.core.Mat;

import java.util.List;

/** Plane-to-plane homographies. */
public final class Calib3d {
    private Calib3d() {
    }

    /** The 3x3 homography mapping src onto dst, or an empty Mat when it cannot be solved. */
    public static Mat a(dj.g_2 src, dj.g_2 dst) {
        List<dj.h_2> from = src.points;
        List<dj.h_2> to = dst.points;
        if (from.size() < 4 || from.size() != to.size()) {
            return new Mat();
        }
        // The ninth entry is fixed at 1, and the 8x8 normal equations are solved on raw
        // coordinates; OpenCV normalises the points before solving.
        double[][] normal = new double[8][9];
        for (int index = 0; index < from.size(); index++) {
            double x = from.get(index).x;
            double y = from.get(index).y;
            double u = to.get(index).x;
            double v = to.get(index).y;
            accumulate(normal, new double[] {x, y, 1, 0, 0, 0, -u * x, -u * y}, u);
            accumulate(normal, new double[] {0, 0, 0, x, y, 1, -v * x, -v * y}, v);
        }
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(normal[row][col]) > Math.abs(normal[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = normal[col];
            normal[col] = normal[pivot];
            normal[pivot] = swap;
            if (Math.abs(normal[col][col]) < 1e-12) {
                return new Mat();
            }
            for (int row = 0; row < 8; row++) {
                if (row != col) {
                    double factor = normal[row][col] / normal[col][col];
                    for (int k = col; k < 9; k++) {
                        normal[row][k] -= factor * normal[col][k];
                    }
                }
            }
        }
        Mat homography = new Mat(3, 3, 6);
        for (int index = 0; index < 8; index++) {
            homography.data[index] = normal[index][8] / normal[index][index];
        }
        homography.data[8] = 1;
        return homography;
    }

    private static void accumulate(double[][] normal, double[] row, double value) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                normal[i][j] += row[i] * row[j];
            }
            normal[i][8] += row[i] * value;
        }
    }
}
