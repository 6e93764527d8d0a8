package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.SceneManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the cache keys that data-provider schemas still name, so that CacheSyncTask keeps
 * only those: every "key" found anywhere in a schema is kept.
 */
public final class SyncHost {
    public final SceneManager manager;
    public final HashMap keepKeys = new HashMap();

    public SyncHost(SceneManager manager) {
        this.manager = manager;
    }

    public void applyUpdate(HashMap schema) {
        collect(schema);
    }

    private void collect(Object value) {
        if (value instanceof Map) {
            Map map = (Map) value;
            Object key = map.get("key");
            if (key instanceof String) {
                keepKeys.put(key, Boolean.TRUE);
            }
            collect(map.values());
        } else if (value instanceof Collection) {
            for (Object item : (Collection) value) {
                collect(item);
            }
        }
    }
}
