package ac;

import android.content.Context;

import androidx.lifecycle.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import storage.CacheManager;
import util.JsonEncoder;

/**
 * The data-provider schemas kept on the device, by unit id: each entry holds the published
 * schema ("base"), the script's update ("update"), its date ("updated_at", seconds) and the
 * resources the schema names. Saved in dataproviders.json in the app's files.
 */
public final class SchemaCache {
    private static SchemaCache instance;

    private final Map<String, TreeMap> entries = new HashMap<>();
    private final File file;

    private SchemaCache(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                Map stored = (Map) JsonEncoder.fromJson(HashMap.class, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (stored != null) {
                    for (Object id : stored.keySet()) {
                        entries.put((String) id, new TreeMap((Map) stored.get(id)));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // An unreadable cache is started afresh.
            }
        }
    }

    /** The cache of the application's files directory. */
    public static synchronized SchemaCache instance() {
        Context context = AppContext.application();
        File file = new File(context.getFilesDir(), "dataproviders.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new SchemaCache(file);
        }
        return instance;
    }

    /** The entry of the unit, or null; with create, a missing entry is made empty. */
    public synchronized TreeMap get(String id, boolean create) {
        TreeMap entry = entries.get(id);
        if (entry == null && create) {
            entry = new TreeMap();
            entries.put(id, entry);
        }
        return entry;
    }

    /** Stores the unit's entry and saves the cache. */
    public synchronized void put(String id, TreeMap entry) {
        entries.put(id, entry);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JsonEncoder.toJson(entries).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The entry stays in memory for this run.
        }
    }

    /** The resource URLs the cached schemas name that the project has not cached at this version. */
    public synchronized TreeSet getEntries(String projectId, long version) {
        TreeSet<String> urls = new TreeSet<>();
        for (TreeMap entry : entries.values()) {
            Object resources = entry.get("resources");
            if (resources instanceof List) {
                for (Object resource : (List) resources) {
                    Object url = resource instanceof Map ? ((Map) resource).get("url") : resource;
                    if (url instanceof String && !CacheManager.getInstance().has(projectId + "/" + url, version)) {
                        urls.add((String) url);
                    }
                }
            }
        }
        return urls;
    }
}
