/*
 * Runs a cache sync in two stages. First, each unit id in names that resolves to a
 * RemoteDataProvider has its schema passed to syncHost.applyUpdate. Then the media entries held by
 * PreferenceStore are pruned. An entry whose key is absent from syncHost.keepKeys has its file, at
 * PreferenceStore.getDirectory() plus the entry's "url" value, deleted, and the remaining entries
 * are written back. keepKeys is read only after every applyUpdate call has returned.
 */
package app.dataprovider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.unit.ProxyElement;
import util.PreferenceStore;
import com.dratazo.sdk.core.ui.manager.UnitManager;

public final class CacheSyncTask implements Runnable {
    public final ArrayList names;
    public final SyncHost syncHost;

    @Override
    public final void run() {
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Non-String entries and nulls become a null id and are skipped.
            String unitId = (String) (next instanceof String ? next : null);
            if (unitId != null) {
                ProxyElement unit = ((UnitManager) syncHost.manager).getUnit(unitId);
                // Units that are not RemoteDataProviders, including null results from getUnit, are
                // skipped. A schema that is not a HashMap is passed as null.
                RemoteDataProvider provider = (RemoteDataProvider) (unit instanceof RemoteDataProvider ? unit : null);
                if (provider != null) {
                    syncHost.applyUpdate((HashMap) (provider.schema instanceof HashMap ?provider.schema:null));
                }
            }
        }
        HashMap keyToKeep = syncHost.keepKeys;
        HashMap<String, HashMap<String, String>> cacheSyncAll = PreferenceStore.getMediaEntries();
        HashMap<String, HashMap<String, String>> cacheSyncAllNew = new HashMap<String, HashMap<String, String>>();
        HashMap<String, HashMap<String, String>> needsRemoveFiles = new HashMap<String, HashMap<String, String>>();
        for (Map.Entry<String, HashMap<String, String>> entry : cacheSyncAll.entrySet()) {
            HashMap<String, String> value = entry.getValue();
            final String key = entry.getKey();
            // Entries are split by key: five stored entries with three keys present in keepKeys
            // give three kept entries and two to remove.
            if (!keyToKeep.containsKey(key)) {
                needsRemoveFiles.put(key, value);
                continue;
            }
            cacheSyncAllNew.put(key, value);
        }
        if (!cacheSyncAll.isEmpty()) {
            // Files are deleted and the store rewritten only when at least one entry was dropped.
            // An empty store, or one whose keys are all in keepKeys, is left untouched.
            if (cacheSyncAll.size() != cacheSyncAllNew.size()) {
                for (Map.Entry<String, HashMap<String, String>> entry : needsRemoveFiles.entrySet()) {
                    String remoteUrl = entry.getValue().get("url");
                    File file = new File(PreferenceStore.getDirectory() + remoteUrl);
                    if (file.exists()) file.delete();
                }
                PreferenceStore.setMediaEntries(cacheSyncAllNew);
            }
        }
    }

    public CacheSyncTask(SyncHost syncHost, ArrayList names) {
        this.syncHost = syncHost;
        this.names = names;
    }
}
