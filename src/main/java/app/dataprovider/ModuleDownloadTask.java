/*
 * Gets a list of modules downloaded for the element's host unless the module registry already
 * holds all of them, and reports the outcome to the script side through triggerFunction calls on
 * the element's proxy. run rejects a null or empty id list through onError. It finishes at once
 * when every id is already stored for the host's app and revision. Otherwise it registers a
 * DownloadRequest keyed by the ids and starts a ModuleFetchJob in the background. The request's
 * listener forwards progress; on completion it reports the downloaded ids, asks for unit
 * properties to be refreshed, runs onComplete and notifies modules. On error it also notifies
 * modules.
 */
package app.dataprovider;

import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import components.ModuleListener;
import app.host.AppHost;
import content.ModuleFetchJob;
import content.ModuleRegistry;
import download.DownloadRequest;
import listeners.DownloadListener;
import queue.DownloadRegistry;
import util.JsonEncoder;
import util.TaskRunner;

import java.util.ArrayList;
import java.util.TreeSet;

public final class ModuleDownloadTask implements Runnable {
    public final ModuleListener element;
    public final ArrayList moduleIds;
    public final ModuleListener.ProgressListener progress;
    /**
     * Must not be null when run reaches the cached or completed path; onError may be null.
     */
    public final Runnable onComplete;
    public final Runnable onError;

    public ModuleDownloadTask(ModuleListener element, ArrayList moduleIds, DownloadProgressListener progress, Runnable onComplete, Runnable onError) {
        this.element = element;
        this.moduleIds = moduleIds;
        this.progress = progress;
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    public void run() {
        // Module ids as a JSON array for the script calls
        String serializedIds;
        if (moduleIds != null && moduleIds.size() > 0) {
            // serializedIds is spliced inside the brackets of each triggerFunction call as script
            // text.
            serializedIds = JsonEncoder.toJson(moduleIds);
        } else {
            serializedIds = null;
        }
        if (serializedIds == null) {
            if (onError != null) {
                onError.run();
            }
            return;
        }

        // Stays false when there is no host or the registry holds no ids for it. Otherwise it is
        // true only if every requested id is stored, as with stored {1,2,3} and ids [1,3].
        boolean allCached = false;

        ArrayList<String> ids = moduleIds;
        AppHost host = element.getHost();
        if (host != null) {
            TreeSet stored = ModuleRegistry.getInstance().getModuleIds(host.appId, host.revision);
            if (stored != null && stored.size() > 0) {
                allCached = stored.containsAll(ids);
            }
        }

        if (allCached) {
            // onComplete runs before notifyModules, the same order as on the download path.
            onComplete.run();
            ((UnitManager) element.manager).evaluateScript(
                "window.core.triggerFunction('" + element.proxyId + "', 'notifyModules', [" + serializedIds + "])",
                null
            );
            return;
        }

        // Same key as CacheReleaseTask builds. If a download for these ids is already registered,
        // run ends here without calling either callback.
        String cacheKey = DownloadRequest.buildKey(moduleIds, null, 0L);
        DownloadRequest existing = DownloadRegistry.getInstance().find(cacheKey);
        if (existing != null) {
            return;
        }

        // Without a host the request cannot be tied to an app and revision, so the task ends
        // without calling either callback.
        AppHost host2 = element.getHost();
        if (host2 == null) {
            return;
        }

        DownloadRequest request = new DownloadRequest(cacheKey, host2.appId, host2.revision, false);
        // The request is registered before its listener is set and the job starts, so a second run
        // for the same ids already finds it.
        DownloadRegistry.getInstance().add(request);
        request.listener = new DownloadListener() {
            @Override
            public void onComplete() {
                progress.onProgress(100.0F);

                SceneManager manager = element.manager;
                ((UnitManager) manager).evaluateScript(
                    "window.core.triggerFunction('" + element.proxyId + "', 'addDownloadedModuleIds', [" + serializedIds + "])",
                    null
                );

                manager = element.manager;
                ((UnitManager) manager).evaluateScript(
                    "window.core.triggerFunction('" + element.proxyId + "', 'changeUnitsPropertiesByStatus')",
                    null
                );

                onComplete.run();

                manager = element.manager;
                ((UnitManager) manager).evaluateScript(
                    "window.core.triggerFunction('" + element.proxyId + "', 'notifyModules', [" + serializedIds + "])",
                    null
                );
            }

            @Override
            public void onError(PSCException error) {
                // A CanceledByUser error skips onError, but notifyModules still runs for every
                // error.
                if (error.getType() != PSCException.PSCExceptionType.CanceledByUser) {
                    if (onError != null) {
                        onError.run();
                    }
                }

                ((UnitManager) element.manager).evaluateScript(
                    "window.core.triggerFunction('" + element.proxyId + "', 'notifyModules', [" + serializedIds + "])",
                    null
                );
            }

            @Override
            public void onProgress(float percent) {
                progress.onProgress(percent);
            }
        };

        ModuleFetchJob task = new ModuleFetchJob(host2, request, moduleIds);
        TaskRunner.runInBackground(task);
    }
}
