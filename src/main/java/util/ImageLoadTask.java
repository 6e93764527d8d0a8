/*
 * In run, the source's uri is turned into a local path, a power-of-two sample size is worked out
 * from the image's bounds, and path@sample is looked up in the shared cache before the file is
 * decoded. The result is handed to the UI thread, where it is set on the view and passed with its
 * origin to the callback. The result is null when the uri is not a string, or the file is missing
 * or cannot be decoded. In that case the view is left as it is.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.unit.Priority;
import imageload.DataOrigin;

/**
 * Loads the image of a source map ({@code uri}: a file of the publication) in the background,
 * decoded no larger than needed for the given size, shows it in the image view and reports it.
 * Decoded images are kept in a memory cache shared by all loads.
 */
public final class ImageLoadTask implements Runnable {
    /**
     * The capacity is one eighth of the maximum heap in bytes, capped at Integer.MAX_VALUE to fit
     * the int.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counting entries by their allocated bytes makes the capacity a byte budget
                    // rather than a count of images.
                    return bitmap.getAllocationByteCount();
                }
            };

    public final int width;
    public final int height;
    public final ImageView image;
    public final Priority priority;
    public final BitmapCallback callback;
    public final Map source;

    public ImageLoadTask(int width, int height, ImageView image, Priority priority, BitmapCallback callback, Map source) {
        this.width = width;
        this.height = height;
        this.image = image;
        this.priority = priority;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        // Loads that are not IMMEDIATE lower the priority of the thread running them, leaving more
        // CPU to the UI.
        if (priority != Priority.IMMEDIATE) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        Object uri = source != null ? source.get("uri") : null;
        Bitmap bitmap = null;
        DataOrigin origin = DataOrigin.LOCAL;
        if (uri instanceof String) {
            String path = PathUtils.toLocalPath((String) uri);
            // The bounds are read from the file even when the image turns out to be cached,
            // because the sample size is part of the key.
            int sample = sampleSize(path);
            // Putting the sample in the key keeps each scale of the same file as a separate entry,
            // for example "/p/a.jpg@4" and "/p/a.jpg@1".
            String key = path + "@" + sample;
            bitmap = CACHE.get(key);
            if (bitmap != null) {
                origin = DataOrigin.MEMORY_CACHE;
            } else if (new File(path).isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                bitmap = decode(path, options);
                if (bitmap != null) {
                    CACHE.put(key, bitmap);
                }
            }
        }
        final Bitmap loaded = bitmap;
        final DataOrigin loadedFrom = origin;
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaded != null) {
                    image.setImageBitmap(loaded);
                }
                // The callback is called on every load, including those that found no image.
                callback.onBitmapLoaded(loaded, loadedFrom);
            }
        });
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The largest power of two that keeps the decoded image at least the target size. */
    private int sampleSize(String path) {
        if (width <= 0 || height <= 0) {
            // Without a target size, the image is decoded at full resolution.
            return 1;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read into outWidth and outHeight, and no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        int sample = 1;
        // For a 4000x3000 image and a 1000x700 target: halving to 2000x1500 fits, so the sample
        // becomes 2. A further halving to 1000x750 fits, so it becomes 4. The next halving to
        // 500x375 is too small for the width, so the result is 4.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
