// Stands in for OpenCV's Features2d.drawMatches (minified as a): both images side by side with a
// line for each match.
package org.opencv.features2d;

import org.opencv.core.Mat;

/** Draws feature matches. */
public final class Features2d {
    private Features2d() {
    }

    /**
     * Unlike OpenCV, which draws keypoint circles in colour and obeys matches mask, this writes
     * one grey channel, ignores pointColor and mask and draws only lines.
     */
    public static void a(Mat first, dj.f_2 firstKeypoints, Mat second, dj.f_2 secondKeypoints, dj.e_2 matches,
                         Mat output, dj.j_2 matchColor, dj.j_2 pointColor, dj.d_2 mask) {
        Mat canvas = new Mat(Math.max(first.rows, second.rows), first.cols + second.cols, 0);
        for (int row = 0; row < canvas.rows; row++) {
            for (int col = 0; col < canvas.cols; col++) {
                Mat source = col < first.cols ? first : second;
                int sourceCol = col < first.cols ? col : col - first.cols;
                if (row < source.rows) {
                    canvas.data[row * canvas.cols + col] = source.data[(row * source.cols + sourceCol) * source.channels];
                }
            }
        }
        for (dj.b_2 match : matches.q()) {
            dj.h_2 from = firstKeypoints.q().get(match.a).a;
            dj.h_2 to = secondKeypoints.q().get(match.b).a;
            double toX = to.x + first.cols;
            int steps = (int) Math.max(Math.abs(toX - from.x), Math.abs(to.y - from.y)) + 1;
            for (int step = 0; step <= steps; step++) {
                int x = (int) Math.round(from.x + (toX - from.x) * step / steps);
                int y = (int) Math.round(from.y + (to.y - from.y) * step / steps);
                canvas.data[y * canvas.cols + x] = matchColor.values[0];
            }
        }
        output.assign(canvas);
    }
}
