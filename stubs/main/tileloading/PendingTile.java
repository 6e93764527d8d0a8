// Stands in for the map library's queued tile load.
package tileloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tilekey.TileKey;

/** Decodes one tile file on the loader thread and hands the bitmap (null when missing) to its listener. */
public final class PendingTile implements Runnable {
    /** Receives the decoded tile on the loader thread. */
    public interface Listener {
        void onTileLoaded(PendingTile tile, Bitmap bitmap);
    }

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TileLoader");
        thread.setDaemon(true);
        return thread;
    });

    public final TileKey key;
    public final File file;
    public volatile boolean aborted;
    private final Listener listener;
    private Future<?> future;

    public PendingTile(TileKey key, File file, Listener listener) {
        this.key = key;
        this.file = file;
        this.listener = listener;
    }

    public void start() {
        future = LOADER.submit(this);
    }

    @Override
    public void run() {
        if (aborted) {
            return;
        }
        Bitmap bitmap = null;
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        if (!aborted) {
            listener.onTileLoaded(this, bitmap);
        }
    }

    /** Drops the load; a load already decoding finishes unless mayInterrupt. */
    public void abort(boolean mayInterrupt) {
        aborted = true;
        if (future != null) {
            future.cancel(mayInterrupt);
        }
    }
}
