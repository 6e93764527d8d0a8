package app.cache;

import androidx.lifecycle.AppContext;

import util.TaskRunner;

import loader.ContentLoader;

import java.io.File;

import transfer.Transfer;
import transfer.TransferTask;

/**
 * Transfer callback that carries the cache key, timestamp and listener. On completion, it hands
 * the error and the resulting file to a CacheFileReader run in the background, so reading and
 * caching happen off the calling thread.
 */
public final class CacheRequest extends Transfer.Callback {

    @Override
    public final void onCompleted(final Exception error, TransferTask task, final Object data) {
        // The transfer's data is expected to be a File; null passes through, and the reader then
        // skips deletion.
        File file = (File) data;
        TaskRunner.runInBackground(new CacheFileReader(this, error, file));
    }

    public final String key;
    public final long timestamp;
    public final ContentLoader.Request.Listener callback;

    public CacheRequest(final String key, final long timestamp, final ContentLoader.Request.Listener callback) {
        this.key = key;
        this.timestamp = timestamp;
        this.callback = callback;
    }
}
