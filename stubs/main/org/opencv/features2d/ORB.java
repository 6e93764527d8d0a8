// Stands in for OpenCV's ORB feature detector and descriptor extractor (minified members). It does
// no real feature detection: keypoints sit on a fixed grid wherever the patch has contrast, and the
// descriptor is 256 comparisons of pixel pairs in the patch, so that an image matches itself.
package org.opencv.features2d;

import org.opencv.core.Mat;

import java.util.Random;

/** Grid keypoints and binary patch descriptors of a single-channel image. */
public final class ORB {
    private static final int RADIUS = 8;
    private static final int STEP = 6;
    private static final int MIN_CONTRAST = 16;
    private static final int[] PAIRS = new int[256 * 4];

    static {
        Random random = new Random(7);
        for (int index = 0; index < PAIRS.length; index++) {
            PAIRS[index] = random.nextInt(2 * RADIUS + 1) - RADIUS;
        }
    }

    public static ORB create() {
        return new ORB();
    }

    /** Detects the keypoints of the image into keypoints. */
    public void b(Mat image, dj.f_2 keypoints) {
        keypoints.keypoints.clear();
        for (int y = RADIUS; y < image.rows - RADIUS; y += STEP) {
            for (int x = RADIUS; x < image.cols - RADIUS; x += STEP) {
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (int dy = -RADIUS; dy <= RADIUS; dy += 2) {
                    for (int dx = -RADIUS; dx <= RADIUS; dx += 2) {
                        double value = image.data[((y + dy) * image.cols + x + dx) * image.channels];
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                    }
                }
                if (max - min >= MIN_CONTRAST) {
                    keypoints.keypoints.add(new dj.c_2(x, y));
                }
            }
        }
        keypoints.rows = keypoints.keypoints.size();
        keypoints.cols = 1;
    }

    /** Computes one 32-byte descriptor row per keypoint into descriptors. */
    public void a(Mat image, dj.f_2 keypoints, Mat descriptors) {
        descriptors.create(keypoints.keypoints.size(), 32, 0);
        for (int row = 0; row < keypoints.keypoints.size(); row++) {
            dj.h_2 point = keypoints.keypoints.get(row).a;
            for (int bit = 0; bit < 256; bit++) {
                double first = pixel(image, point, PAIRS[bit * 4], PAIRS[bit * 4 + 1]);
                double second = pixel(image, point, PAIRS[bit * 4 + 2], PAIRS[bit * 4 + 3]);
                if (first < second) {
                    descriptors.data[row * 32 + bit / 8] += 1 << (bit % 8);
                }
            }
        }
    }

    private static double pixel(Mat image, dj.h_2 point, int dx, int dy) {
        return image.data[(((int) point.y + dy) * image.cols + (int) point.x + dx) * image.channels];
    }
}
