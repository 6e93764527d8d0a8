/*
 * Cancels the download registered under the key built from a list of module ids, if any such
 * download is registered.
 */
package app.dataprovider;

import download.DownloadRequest;
import queue.DownloadRegistry;

import java.util.ArrayList;

public final class CacheReleaseTask implements Runnable {
    public final ArrayList moduleIds;

    public CacheReleaseTask(ArrayList moduleIds) {
        this.moduleIds = moduleIds;
    }

    @Override
    public void run() {
        // The key uses the same null and 0L arguments as ModuleDownloadTask, so it matches the
        // requests that task registers.
        String cacheKey = DownloadRequest.buildKey(this.moduleIds, null, 0L);
        DownloadRequest request = DownloadRegistry.getInstance().find(cacheKey);
        if (request != null) {
            request.cancel();
        }
    }
}
