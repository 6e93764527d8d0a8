/*
 * A scene element that downloads and removes the modules listed in pendingModuleIds through the
 * moduleListener unit, talking to the script side by evaluating built script strings.
 * downloadModules starts a background task with success, progress and error callbacks that share
 * this view. removeDownloadedModules asks the script side to remove the ids, update unit
 * properties by status and notify modules, then queries all resource URLs for
 * ModuleRemovalCallback. Progress is synced through a PlaybackSyncer created on first use.
 */
package app.dataprovider;

import android.content.Context;

import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import components.ModuleListener;

import js.JsCode;
import sync.SyncTarget;
import sync.PlaybackSyncer;
import util.JsonEncoder;
import util.TaskRunner;

import java.util.ArrayList;

public final class ModuleView extends BaseSceneElement implements SyncTarget {
  /**
   * Both downloadModules and removeDownloadedModules work from this list.
   */
  public ArrayList<String> pendingModuleIds = new ArrayList<>();
  public ModuleListener moduleListener;
  public PlaybackSyncer syncable;
  
  public ModuleView(Context context) {
    super(context);
    this.moduleListener = null;
    this.syncable = null;
  }
  
  public final void removeDownloadedModules() {
    ModuleListener listener = this.getModuleListener();
    ArrayList<String> moduleIds = this.pendingModuleIds;
    listener.getClass();
    String encodedIds = null;
    // A null or empty list produces no JSON, so no scripts are evaluated and no resource query is
    // made.
    if (moduleIds != null && moduleIds.size() > 0) {
      encodedIds = JsonEncoder.toJson(moduleIds);
    }

    if (encodedIds != null) {
      SceneManager manager = listener.manager;
      // The three scripts are issued in this order before the resource URL query, whose result is
      // handed to ModuleRemovalCallback with the same id list.
      String script = com.eclipsesource.v8.a_2.a(android.support.v4.media.d_2.a("window.core.triggerFunction('"), listener.proxyId, "', 'removeDownloadedModuleIds', [", encodedIds, "])");
      ((UnitManager)manager).evaluateScript(script, null);
      manager = listener.manager;
      script = JsCode.concat(android.support.v4.media.d_2.a("window.core.triggerFunction('"), listener.proxyId, "', 'changeUnitsPropertiesByStatus')");
      ((UnitManager)manager).evaluateScript(script, null);
      manager = listener.manager;
      script = com.eclipsesource.v8.a_2.a(android.support.v4.media.d_2.a("window.core.triggerFunction('"), listener.proxyId, "', 'notifyModules', [", encodedIds, "])");
      ((UnitManager)manager).evaluateScript(script, null);
      SceneManager v8Manager = listener.manager;
      ModuleRemovalCallback callback = new ModuleRemovalCallback(listener, moduleIds);
      ((PSCV8Manager)v8Manager).evaluateScriptForResult("window.core.getAllResourceUrls()", callback);
    }
  }
  
  public final void downloadModules() {
    // Shared with DownloadProgressListener so that only the first progress update fires the
    // progress event.
    boolean[] notifyProgress = new boolean[]{true};
    ModuleListener listener = this.getModuleListener();
    ArrayList<String> moduleIds = this.pendingModuleIds;
    ModuleSuccessCallback successCallback = new ModuleSuccessCallback(this);
    DownloadProgressListener progressListener = new DownloadProgressListener(this, notifyProgress);
    DownloadErrorRunnable errorCallback = new DownloadErrorRunnable(this);
    listener.getClass();
    TaskRunner.runInBackground(new ModuleDownloadTask(listener, moduleIds, progressListener, successCallback, errorCallback));
  }
  
  /**
   * Looked up by the fixed unit id moduleListener and cached; a null result is not cached, so the
   * lookup is repeated on the next call.
   */
  public final ModuleListener getModuleListener() {
    if (this.moduleListener == null) {
      this.moduleListener = (ModuleListener) ((UnitManager)this.manager).getUnit("moduleListener");
    }

    return this.moduleListener;
  }
  
  @Override
  public final PlaybackSyncer getSyncable() {
    // Created on first use and then reused, so every progress update syncs through the same
    // PlaybackSyncer.
    if (this.syncable == null) {
      this.syncable = new PlaybackSyncer(this);
    }

    return this.syncable;
  }
  
  /**
   * No stack sync: positions are ignored and syncToPlayback always returns false.
   */
  @Override
  public final void setPropertyValue(String key, float value, boolean force) {
  }
  
  @Override
  public final boolean syncToPlayback(boolean enabled, boolean animated) {
    return false;
  }
}
