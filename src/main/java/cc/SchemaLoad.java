package cc;

import java.util.List;

import download.DownloadRequest;
import f6.Callback;

/**
 * One load of the resources of a data-provider schema version for a project; onComplete runs when
 * it has completed.
 */
public final class SchemaLoad {
    public final String key;
    public final String projectId;
    public final long version;
    public boolean done;
    public Callback onComplete;

    public SchemaLoad(String key, String projectId, long version, boolean done) {
        this.key = key;
        this.projectId = projectId;
        this.version = version;
        this.done = done;
    }

    /** The key of the load of these units' schema version: "ids[/prefix]@version", as downloads key theirs. */
    public static String buildKey(List ids, String prefix, long version) {
        return DownloadRequest.buildKey(ids, prefix, version);
    }
}
