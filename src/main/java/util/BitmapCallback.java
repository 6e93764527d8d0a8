package util;

import android.graphics.Bitmap;

import imageload.DataOrigin;

/** Receives an image once it is loaded (null when it could not be read). */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, DataOrigin dataOrigin);
}
