/*
 * Fetches each requested module in turn into a ".part" file, renames it onto the module file, and
 * stops at the first failure or cancellation. Only when the loop ends with no failure are the ids
 * merged into the registry's set for the app revision and saved. The request is then dropped from
 * the download registry, and its listener hears progress, completion or error on the UI thread.
 */
package content;

import com.dratazo.sdk.external.PSCException;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import app.host.AppHost;
import dd.NetworkConfig;
import download.DownloadRequest;
import queue.DownloadRegistry;
import transfer.Transfer;
import transfer.TransferTask;
import util.TaskRunner;

/**
 * Downloads the modules of a request one after the other from the content server
 * (/publications/&lt;appId&gt;/modules/&lt;id&gt;), records them for the app revision and tells the
 * request's listener, on the main thread, the progress and the end. A cancelled request ends with
 * CanceledByUser.
 */
public final class ModuleFetchJob implements Runnable {
    public final AppHost host;
    public final DownloadRequest request;
    public final ArrayList moduleIds;

    public ModuleFetchJob(AppHost host, DownloadRequest request, ArrayList moduleIds) {
        this.host = host;
        this.request = request;
        this.moduleIds = moduleIds;
    }

    @Override
    public void run() {
        final int count = moduleIds.size();
        PSCException failure = null;
        for (int i = 0; i < count && failure == null; i++) {
            final int index = i;
            String id = (String) moduleIds.get(i);
            File target = ModuleRegistry.moduleFile(id);
            File partial = new File(target.getPath() + ".part");
            // A one-slot array lets the anonymous callback pass its error back to this loop, which
            // reads it once task.run() returns.
            final Exception[] error = new Exception[1];
            TransferTask task = new TransferTask(NetworkConfig.baseUrl() + "/publications/" + request.appId + "/modules/" + id, partial, new Transfer.Callback() {
                @Override
                public void onProgress(long done, long total) {
                    // Progress spans all modules: with count 4, index 1 and half the bytes done,
                    // (1 + 0.5) × 100 / 4 = 37.5 percent. An unknown total reports the module's
                    // start.
                    float fraction = total > 0 ? (float) done / total : 0f;
                    progress((index + fraction) * 100f / count);
                }

                @Override
                public void onCompleted(Exception transferError, TransferTask transferTask, Object data) {
                    error[0] = transferError;
                }
            });
            request.transfer = task;
            // Cancellation before a transfer starts ends with CanceledByUser and no cause.
            if (request.cancelled) {
                failure = new PSCException(PSCException.PSCExceptionType.CanceledByUser, null);
                break;
            }
            task.run();
            // Cancellation seen after the transfer outranks a transfer error, which is kept as the
            // cause.
            if (request.cancelled) {
                failure = new PSCException(PSCException.PSCExceptionType.CanceledByUser, error[0]);
            } else if (error[0] != null || !partial.renameTo(target)) {
                failure = new PSCException(PSCException.PSCExceptionType.WebServiceFailed, error[0]);
            }
        }
        request.transfer = null;
        if (failure == null) {
            ModuleRegistry registry = ModuleRegistry.getInstance();
            // A revision with no recorded ids starts from an empty set, so earlier ids are kept
            // and the new ones added.
            TreeSet ids = registry.getModuleIds(request.appId, request.revision);
            if (ids == null) {
                ids = new TreeSet();
            }
            ids.addAll(moduleIds);
            registry.setModuleIds(request.appId, request.revision, ids, true);
        }
        // Removal happens on success and on failure alike.
        DownloadRegistry.getInstance().remove(request);
        final PSCException error = failure;
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    request.listener.onComplete();
                } else {
                    request.listener.onError(error);
                }
            }
        });
    }

    private void progress(final float percent) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(percent);
            }
        });
    }
}
