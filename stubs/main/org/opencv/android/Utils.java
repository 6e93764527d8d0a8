// Stands in for OpenCV's Android Utils (minified members): conversions between Bitmap and a
// single-channel grey Mat.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

/** Bitmap conversions. */
public final class Utils {
    private Utils() {
    }

    /** Fills mat with the grey levels of bitmap. */
    public static void a(Bitmap bitmap, Mat mat) {
        mat.create(bitmap.getHeight(), bitmap.getWidth(), 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                mat.data[y * mat.cols + x] = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            }
        }
    }

    /** Paints the grey levels of mat into bitmap. */
    public static void b(Bitmap bitmap, Mat mat) {
        for (int y = 0; y < Math.min(bitmap.getHeight(), mat.rows); y++) {
            for (int x = 0; x < Math.min(bitmap.getWidth(), mat.cols); x++) {
                int grey = (int) mat.data[(y * mat.cols + x) * mat.channels];
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
    }
}
