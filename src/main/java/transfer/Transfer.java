package transfer;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file downloads in the background, two at a time.
 */
public final class Transfer {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private Transfer() {
    }

    /** Starts downloading the URL into the file. */
    public static TransferTask start(String url, File file, Callback callback) {
        TransferTask task = new TransferTask(url, file, callback);
        executor.execute(task);
        return task;
    }

    /** Hears how a transfer goes. */
    public static class Callback {
        /** Bytes written so far, of total (-1 when the server does not say). */
        public void onProgress(long done, long total) {
        }

        /** The end of the transfer: the error, or null and the file. */
        public void onCompleted(Exception error, TransferTask task, Object data) {
        }
    }
}
