package content;

import androidx.lifecycle.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import util.JsonEncoder;

/**
 * The modules on the device: their files (modules/&lt;id&gt; in the app's files) and, per app
 * and revision, the ids downloaded for it ("m_i"). Each app's record is saved in its own file.
 */
public final class ModuleRegistry {
    private static ModuleRegistry instance;

    private final Map<String, TreeMap<Long, HashMap>> apps = new HashMap<>();
    public final Storage storage;

    private ModuleRegistry(File directory) {
        directory.mkdirs();
        storage = new Storage(directory);
        storage.loadAll();
    }

    /** The registry of the application's files directory. */
    public static synchronized ModuleRegistry getInstance() {
        File directory = new File(AppContext.application().getFilesDir(), "module-registry");
        if (instance == null || !instance.storage.directory.equals(directory)) {
            instance = new ModuleRegistry(directory);
        }
        return instance;
    }

    /** The file of a module. */
    public static File moduleFile(String moduleId) {
        return new File(new File(AppContext.application().getFilesDir(), "modules"), moduleId);
    }

    /** Deletes the files of the modules. */
    public static void deleteModules(TreeSet moduleIds) {
        for (Object id : moduleIds) {
            moduleFile((String) id).delete();
        }
    }

    /** The revisions of the app, each a map with "m_i"; with create, never null. */
    public synchronized TreeMap getVersions(String appId, boolean create) {
        TreeMap<Long, HashMap> versions = apps.get(appId);
        if (versions == null && create) {
            versions = new TreeMap<>();
            apps.put(appId, versions);
        }
        return versions;
    }

    /** The ids downloaded for the app revision, or null. */
    public synchronized TreeSet getModuleIds(String appId, long revision) {
        TreeMap<Long, HashMap> versions = apps.get(appId);
        HashMap entry = versions != null ? versions.get(revision) : null;
        Object ids = entry != null ? entry.get("m_i") : null;
        return ids instanceof Collection ? new TreeSet((Collection) ids) : null;
    }

    /** The ids downloaded for any app and revision. */
    public synchronized TreeSet getAllModuleIds() {
        TreeSet all = new TreeSet();
        for (TreeMap<Long, HashMap> versions : apps.values()) {
            for (HashMap entry : versions.values()) {
                Object ids = entry.get("m_i");
                if (ids instanceof Collection) {
                    all.addAll((Collection) ids);
                }
            }
        }
        return all;
    }

    /** Records the ids downloaded for the app revision; with save, the app's record is saved. */
    public void setModuleIds(String appId, long revision, TreeSet moduleIds, boolean save) {
        synchronized (this) {
            TreeMap<Long, HashMap> versions = getVersions(appId, true);
            HashMap entry = versions.get(revision);
            if (entry == null) {
                entry = new HashMap();
                versions.put(revision, entry);
            }
            entry.put("m_i", moduleIds);
        }
        if (save) {
            storage.save(appId);
        }
    }

    /** Reads and writes the apps' records. */
    public final class Storage {
        private final File directory;

        Storage(File directory) {
            this.directory = directory;
        }

        public void save(String appId) {
            synchronized (ModuleRegistry.this) {
                TreeMap<Long, HashMap> versions = apps.get(appId);
                if (versions == null) {
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(new File(directory, appId + ".json"))) {
                    HashMap<String, HashMap> named = new HashMap<>();
                    for (Map.Entry<Long, HashMap> entry : versions.entrySet()) {
                        named.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                    out.write(JsonEncoder.toJson(named).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // The record stays in memory for this run.
                }
            }
        }

        void loadAll() {
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(".json")) {
                    continue;
                }
                try {
                    Map stored = (Map) JsonEncoder.fromJson(HashMap.class, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    TreeMap<Long, HashMap> versions = new TreeMap<>();
                    for (Object revision : stored.keySet()) {
                        versions.put(Long.valueOf(revision.toString()), new HashMap((Map) stored.get(revision)));
                    }
                    apps.put(name.substring(0, name.length() - ".json".length()), versions);
                } catch (IOException | RuntimeException e) {
                    // An unreadable record is left out.
                }
            }
        }
    }
}
