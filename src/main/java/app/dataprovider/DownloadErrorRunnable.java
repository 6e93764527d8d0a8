/*
 * Tells the script side that a module download failed by building a triggerEvent script around the
 * module's proxyId and evaluating it through the unit manager.
 */
package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import js.JsCode;

public final class DownloadErrorRunnable
  implements Runnable
{
  public final ModuleView module;

  public DownloadErrorRunnable(ModuleView module) {
    this.module = module;
  }

  @Override
  public final void run()
  {
    String trigger = JsCode.concat(android.support.v4.media.d_2.a("window.core.triggerEvent('"), module.proxyId, "', 'OBJECT_DOWNLOAD_ERROR')");
    ((UnitManager)module.manager).evaluateScript(trigger, null);
  }
}
