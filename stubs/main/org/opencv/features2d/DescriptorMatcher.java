// Stands in for OpenCV's brute-force Hamming DescriptorMatcher (minified members).
package org.opencv.features2d;

import org.opencv.core.Mat;

import java.util.List;

/** Matches 32-byte binary descriptors by Hamming distance. */
public final class DescriptorMatcher {
    public static DescriptorMatcher a() {
        return new DescriptorMatcher();
    }

    /** For each query row, the two nearest train rows, nearest first. */
    public void b(Mat query, Mat train, List<dj.e_2> matches) {
        for (int queryRow = 0; queryRow < query.rows; queryRow++) {
            int best = -1;
            int second = -1;
            int bestDistance = Integer.MAX_VALUE;
            int secondDistance = Integer.MAX_VALUE;
            for (int trainRow = 0; trainRow < train.rows; trainRow++) {
                int distance = 0;
                // Only the first query.cols bytes of each row are compared, and the row widths are
                // never checked, unlike OpenCV, whose matcher requires query and train descriptors
                // of the same type and width.
                for (int index = 0; index < query.cols; index++) {
                    distance += Integer.bitCount((int) query.data[queryRow * query.cols + index] ^ (int) train.data[trainRow * train.cols + index]);
                }
                if (distance < bestDistance) {
                    second = best;
                    secondDistance = bestDistance;
                    best = trainRow;
                    bestDistance = distance;
                } else if (distance < secondDistance) {
                    second = trainRow;
                    secondDistance = distance;
                }
            }
            int count = second >= 0 ? 2 : best >= 0 ? 1 : 0;
            dj.e_2 match = new dj.e_2();
            match.d(count, dj.a_2.a(5, 4));
            float[] values = {queryRow, best, 0, bestDistance, queryRow, second, 0, secondDistance};
            match.j(values);
            matches.add(match);
        }
    }
}
