/*
 * On the thread that runs the task, run opens the URL, turns any status but 200 into an error, and
 * copies the body into the file in 8 KB chunks, reporting the running byte count after each chunk.
 * Any Exception, whether a cancel, a bad status or an I/O failure, deletes the file. onCompleted
 * is then called once with the outcome. cancelled is volatile, so a cancel() from another thread
 * is seen by the copy loop.
 */
package transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download over HTTP: the body of the URL is written to the file, the callback hears the
 * progress and the end (with the file, or the error and no file). Cancelling stops it between
 * two reads.
 */
public final class TransferTask implements Runnable {
    public final String url;
    public final File file;
    public final Transfer.Callback callback;
    public volatile boolean cancelled;

    public TransferTask(String url, File file, Transfer.Callback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + status + " for " + url);
            }
            // This is -1 when the response gives no length, and it is passed to onProgress as it
            // is.
            long total = connection.getContentLengthLong();
            long done = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after each read and before the write, so the chunk just
                    // read is dropped; the exception is caught below like any other failure.
                    if (cancelled) {
                        throw new InterruptedException("Transfer cancelled: " + url);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress(done, total);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            error = e;
            // A partly written file is removed, so callers never see a truncated download.
            file.delete();
        }
        // The file is passed only on success; on error, the data is null and the error is set.
        callback.onCompleted(error, this, error == null ? file : null);
    }
}
