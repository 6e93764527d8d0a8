/*
 * Handles the script result of a module-removal request, where the returned dependency map decides
 * which modules are still in use. Every stored module outside that set is deleted, and the used
 * set becomes the module list for the host's app and revision. The given ids are then removed from
 * the "m_i" entry of that revision's version record, and the app's record is saved.
 */
package app.dataprovider;

import com.eclipsesource.v8.V8Object;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import components.ModuleListener;
import app.host.AppHost;
import content.ModuleRegistry;
import deps.DependencyCollector;
import util.V8Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class ModuleRemovalCallback extends UnitManager.ScriptCallback {
    public final ModuleListener element;
    public final ArrayList moduleIds;

    public ModuleRemovalCallback(ModuleListener element, ArrayList moduleIds) {
        this.element = element;
        this.moduleIds = moduleIds;
    }

    @Override
    public void onSuccess(V8Object result) {
        AppHost host = element.getHost();
        // Without a host the result is ignored.
        if (host != null) {
            Map dependencies = (Map) V8Values.toJava(result);
            TreeSet allModules = ModuleRegistry.getInstance().getAllModuleIds();
            TreeSet usedModules = DependencyCollector.collectModuleIds(dependencies);

            // allModules becomes the unused set: with stored {a,b,c} and used {a,c}, b is deleted.
            allModules.removeAll(usedModules);
            ModuleRegistry.deleteModules(allModules);
            ModuleRegistry.getInstance().setModuleIds(host.appId, host.revision, usedModules, true);

            ModuleRegistry cache = ModuleRegistry.getInstance();
            String appId = host.appId;
            long hostId = host.revision;
            TreeSet moduleIdSet = new TreeSet(moduleIds);
            TreeMap hostModules = cache.getVersions(appId, false);
            HashMap moduleEntry;

            if (hostModules != null && (moduleEntry = (HashMap) hostModules.get(hostId)) != null && moduleIdSet.size() > 0 && moduleEntry.containsKey("m_i")) {
                Object moduleIds = moduleEntry.get("m_i");
                // m_i may hold an ArrayList or a set. A list is copied into a TreeSet so the
                // removal does not change the stored list object.
                if (moduleIds instanceof ArrayList) {
                    moduleIds = new TreeSet((ArrayList) moduleIds);
                }

                if (moduleIds != null) {
                    ((TreeSet) moduleIds).removeAll(moduleIdSet);
                }

                // An emptied set removes the key instead of storing an empty set. The record is
                // saved in either case.
                if (moduleIds != null && ((TreeSet) moduleIds).size() > 0) {
                    moduleEntry.put("m_i", moduleIds);
                } else {
                    moduleEntry.remove("m_i");
                }

                cache.storage.save(appId);
            }
        }
    }
}
