package cc;

import java.util.List;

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

    /** The key of the load of these units' schema version: "ids[/prefix]@version". */
    public static String buildKey(List ids, String prefix, long version) {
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
        return key.append('@').append(version).toString();
    }
}
