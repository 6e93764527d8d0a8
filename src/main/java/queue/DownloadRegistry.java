/*
 * Holds one process-wide map from download key to its request in progress. Every method locks the
 * instance, so lookups, adds and removals from different threads are serialized.
 */
package queue;

import java.util.HashMap;
import java.util.Map;

import download.DownloadRequest;

/**
 * The module downloads under way, by key.
 */
public final class DownloadRegistry {
    private static DownloadRegistry instance;

    private final Map<String, DownloadRequest> requests = new HashMap<>();

    public static synchronized DownloadRegistry getInstance() {
        if (instance == null) {
            instance = new DownloadRegistry();
        }
        return instance;
    }

    public synchronized DownloadRequest find(String key) {
        return requests.get(key);
    }

    public synchronized void add(DownloadRequest request) {
        // A second request with the same key replaces the first.
        requests.put(request.key, request);
    }

    public synchronized void remove(DownloadRequest request) {
        // Removes whatever is stored under the key, even a different request added later with that
        // key.
        requests.remove(request.key);
    }
}
