// Stands in for Fotoapparat's PhotoResult: a taken photo, here a plain generated image.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.graphics.Color;

import photo.CaptureResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** A photo that can be saved as a JPEG file. */
public final class PhotoResult {
    private final int width;
    private final int height;

    public PhotoResult(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Saves the photo as a JPEG to file, off the calling thread. */
    public PendingResult saveToFile(final File file) {
        return new PendingResult(CompletableFuture.supplyAsync(new Supplier<CaptureResult>() {
            @Override
            public CaptureResult get() {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                file.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    return new CaptureResult(file);
                } catch (Exception e) {
                    return null;
                }
            }
        }));
    }
}
