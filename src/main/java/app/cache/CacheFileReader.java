/*
 * Reads a downloaded file on a background thread, stores its text in the cache under the request's
 * key and timestamp, saves that key, and then reports to the request's listener. The transfer
 * error is checked first: if there is one, nothing is read. An empty file, or any exception while
 * reading or saving, leads to onFailed with an Unknown-type exception. Only non-empty content that
 * was stored leads to onLoaded. The file is deleted at the end when one was given.
 */
package app.cache;

import storage.CacheManager;

import com.dratazo.sdk.external.PSCException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.TreeMap;

public final class CacheFileReader implements Runnable {

    @Override
    public final void run() {
        // A non-null transfer error skips reading entirely and goes straight to onFailed with that
        // error as the cause.
        Exception exception = error;

        if(exception == null) {
            try (FileInputStream input = new FileInputStream(file)) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                // Reads in 1024-char chunks until read returns -1. For example, a 2500-char file
                // takes reads of 1024, 1024 and 452 chars.
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
                    sb.append(buffer, 0, count);
                }
                reader.close();

                String content = sb.toString();
                if(content.length() > 0) {
                    final CacheManager cacheManager = CacheManager.getInstance();
                    final String key = request.key;
                    final long timestamp = request.timestamp;
                    // Entries for the key are grouped by timestamp. A missing timestamp slot is
                    // created here, so a repeat read for the same key and timestamp replaces the
                    // "m" value in the existing map.
                    TreeMap<Long, HashMap> subCache = cacheManager.getEntries(key, true);
                    HashMap timedCache = subCache.get(timestamp);
                    if(timedCache == null) {
                        timedCache = new HashMap();
                        subCache.put(timestamp, timedCache);
                    }
                    timedCache.put("m", content);
                    // Persists the key after the in-memory update. If this throws, the catch
                    // reports onFailed, and onLoaded is not called.
                    cacheManager.store.save(key);
                }

                input.close();

                // onLoaded runs only after the content has been saved.
                if(content.length() > 0) {
                    if(request.callback != null)
                        request.callback.onLoaded();
                }
                else {
                    if(request.callback != null) {
                        // An empty file is treated as a failure, with no cause attached.
                        PSCException e = new PSCException(PSCException.PSCExceptionType.Unknown, null);
                        request.callback.onFailed(e);
                    }
                }
            }
            catch (Exception e) {
                // Read or save failures also go to onFailed, each wrapped as Unknown.
                if(request.callback != null) {
                    PSCException failure = new PSCException(PSCException.PSCExceptionType.Unknown, e);
                    request.callback.onFailed(failure);
                }
            }
        }
        else {
            if(request.callback != null) {
                // The transfer's own error is passed on as the cause.
                PSCException e = new PSCException(PSCException.PSCExceptionType.Unknown, exception);
                request.callback.onFailed(e);
            }
        }

        // Runs after any path's callback, whether or not the file was read.
        if(file != null)
            file.delete();

    }

    public final CacheRequest request;
    public final Exception error;
    public final File file;

    public CacheFileReader(final CacheRequest request, final Exception error, final File file) {
        this.request = request;
        this.error = error;
        this.file = file;
    }
}
