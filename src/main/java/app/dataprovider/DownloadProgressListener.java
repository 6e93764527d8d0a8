/*
 * Reports module download progress. The first update also builds and evaluates a progress
 * triggerEvent script for the module, and every update syncs the progress value onto the module's
 * syncable.
 */
package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import components.ModuleListener;
import js.JsCode;

public final class DownloadProgressListener
  extends ModuleListener.ProgressListener
{
  public final ModuleView module;
  /**
   * A one-element array shared with ModuleView.downloadModules, cleared after the first update so
   * the event fires once per download.
   */
  public final boolean[] notify;

  public DownloadProgressListener(ModuleView module, boolean[] notify) {
    this.module = module;
    this.notify = notify;
  }

  @Override
  public final void onProgress(float progress)
  {
    if (notify[0])
    {
      String trigger = JsCode.concat(android.support.v4.media.d_2.a("window.core.triggerEvent('"), module.proxyId, "', 'OBJECT_DOWNLOAD_PROGRESS')");
      ((UnitManager)module.manager).evaluateScript(trigger, null);
      notify[0] = false;
    }
    module.getSyncable().sync("progress", progress, false, false);
  }
}
