package storage;

import androidx.lifecycle.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import util.JsonEncoder;

/**
 * The remote content kept on the device: for each key (a project and a URL), the versions
 * (timestamps) held, each a map whose "m" is the content. Each key is saved in its own file.
 */
public final class CacheManager {
    private static CacheManager instance;

    private final Map<String, TreeMap<Long, HashMap>> entries = new HashMap<>();
    public final Store store;

    private CacheManager(File directory) {
        directory.mkdirs();
        store = new Store(directory);
    }

    /** The cache of the application's files directory. */
    public static synchronized CacheManager getInstance() {
        File directory = new File(AppContext.application().getFilesDir(), "cache");
        if (instance == null || !instance.store.directory.equals(directory)) {
            instance = new CacheManager(directory);
        }
        return instance;
    }

    /** The versions held for the key, read from its file the first time; with create, never null. */
    public synchronized TreeMap<Long, HashMap> getEntries(String key, boolean create) {
        TreeMap<Long, HashMap> versions = entries.get(key);
        if (versions == null) {
            versions = store.load(key);
            if (versions == null && create) {
                versions = new TreeMap<>();
            }
            if (versions != null) {
                entries.put(key, versions);
            }
        }
        return versions;
    }

    /** Whether the content of the key is held at that version. */
    public boolean has(String key, long version) {
        TreeMap<Long, HashMap> versions = getEntries(key, false);
        return versions != null && versions.containsKey(version);
    }

    /** Reads and writes the files of the keys. */
    public final class Store {
        private final File directory;

        Store(File directory) {
            this.directory = directory;
        }

        /** Writes the versions held for the key to its file. */
        public void save(String key) {
            TreeMap<Long, HashMap> versions;
            synchronized (CacheManager.this) {
                versions = entries.get(key);
            }
            if (versions == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
                HashMap<String, HashMap> named = new HashMap<>();
                for (Map.Entry<Long, HashMap> entry : versions.entrySet()) {
                    named.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                out.write(JsonEncoder.toJson(named).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The versions stay in memory for this run.
            }
        }

        TreeMap<Long, HashMap> load(String key) {
            File file = fileOf(key);
            if (!file.exists()) {
                return null;
            }
            try {
                Map stored = (Map) JsonEncoder.fromJson(HashMap.class, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                TreeMap<Long, HashMap> versions = new TreeMap<>();
                for (Object version : stored.keySet()) {
                    versions.put(Long.valueOf(version.toString()), new HashMap((Map) stored.get(version)));
                }
                return versions;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        private File fileOf(String key) {
            return new File(directory, Integer.toHexString(key.hashCode()) + ".json");
        }
    }
}
