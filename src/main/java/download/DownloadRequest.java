/*
 * Holds one module download's identity and its cancel flag. cancel raises the volatile flag so
 * other threads see it, and it cancels whichever transfer is set at that moment.
 */
package download;

import java.util.List;

import listeners.DownloadListener;
import transfer.TransferTask;

/**
 * One download of modules for an app revision; cancelling stops its running transfer.
 */
public final class DownloadRequest {
    public final String key;
    public final String appId;
    public final long revision;
    public volatile boolean cancelled;
    public DownloadListener listener;
    public volatile TransferTask transfer;

    public DownloadRequest(String key, String appId, long revision, boolean cancelled) {
        this.key = key;
        this.appId = appId;
        this.revision = revision;
        this.cancelled = cancelled;
    }

    /** The key of the download of these modules: "ids[/prefix]@revision". */
    public static String buildKey(List ids, String prefix, long revision) {
        // Example: ids [a, b], prefix x and revision 7 give "a,b/x@7"; a null prefix gives
        // "a,b@7", and no ids give "@7".
        StringBuilder key = new StringBuilder();
        for (Object id : ids) {
            if (key.length() > 0) {
                key.append(',');
            }
            key.append(id);
        }
        if (prefix != null) {
            key.append('/').append(prefix);
        }
        return key.append('@').append(revision).toString();
    }

    public void cancel() {
        cancelled = true;
        // The volatile field is read once, so the check and the cancel call use the same transfer
        // even if another thread replaces it in between.
        TransferTask running = transfer;
        if (running != null) {
            running.cancel();
        }
    }
}
