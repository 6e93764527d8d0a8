package ac;

import com.dratazo.sdk.external.PSCException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.host.AppHost;
import bc.SchemaStore;
import cc.SchemaLoad;
import dd.NetworkConfig;
import loader.ContentLoader;
import util.TaskRunner;

/**
 * Loads the resources of a data-provider schema version into the project's cache, then marks the
 * load done, takes it off the SchemaStore and runs its onComplete on the main thread. A resource that fails to load is left
 * out; the load still completes.
 */
public final class SchemaLoadTask implements Runnable {
    public final AppHost host;
    public final SchemaLoad load;
    public final ArrayList entries;

    public SchemaLoadTask(AppHost host, SchemaLoad load, ArrayList entries) {
        this.host = host;
        this.load = load;
        this.entries = entries;
    }

    @Override
    public void run() {
        if (entries == null || entries.isEmpty()) {
            complete();
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(entries.size());
        ContentLoader.Request.Listener listener = new ContentLoader.Request.Listener() {
            @Override
            public void onLoaded() {
                if (remaining.decrementAndGet() == 0) {
                    complete();
                }
            }

            @Override
            public void onFailed(PSCException error) {
                onLoaded();
            }
        };
        for (Object entry : entries) {
            String url = (String) entry;
            String remote = url.contains("://") ? url : NetworkConfig.baseUrl() + "/" + url;
            ContentLoader.load(remote, load.projectId + "/" + url, load.version, listener);
        }
    }

    private void complete() {
        load.done = true;
        SchemaStore.instance().remove(load);
        if (load.onComplete != null) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load.onComplete.onDone();
                }
            });
        }
    }
}
