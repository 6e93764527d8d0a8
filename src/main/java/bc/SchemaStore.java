/*
 * Keeps the schema loads in progress in one lazily created shared map, keyed by each load's key,
 * and synchronizes every access on that instance.
 */
package bc;

import java.util.HashMap;
import java.util.Map;

import cc.SchemaLoad;

/**
 * The schema loads under way, by key.
 */
public final class SchemaStore {
    private static SchemaStore instance;

    private final Map<String, SchemaLoad> loads = new HashMap<>();

    public static synchronized SchemaStore instance() {
        if (instance == null) {
            instance = new SchemaStore();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return loads.get(key);
    }

    public synchronized void add(SchemaLoad load) {
        loads.put(load.key, load);
    }

    public synchronized void remove(SchemaLoad load) {
        // Removal goes by key alone, so a newer load that replaced this one under the same key is
        // dropped as well.
        loads.remove(load.key);
    }
}
