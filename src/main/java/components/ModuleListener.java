package components;

import android.content.Context;
import android.view.View;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import app.dataprovider.BaseSceneElement;
import app.unit.ProxyElement;
import app.host.AppHost;
import util.TaskRunner;

/**
 * The module unit ("moduleListener") of a project: the module views download and remove modules
 * through it, and the script shows or hides the units of a module by its status.
 */
public class ModuleListener extends BaseSceneElement {
    public ModuleListener(Context context) {
        super(context);
    }

    /** The project the modules belong to. */
    public AppHost getHost() {
        UnitManager unitManager = (UnitManager) manager;
        return unitManager != null && unitManager.activity != null ? unitManager.activity.appHost : null;
    }

    /** Shows the unit when its module is available, hides it otherwise. */
    public void changeUnitProperties(String unitId, Boolean available) {
        final ProxyElement unit = ((UnitManager) manager).getUnit(unitId);
        final boolean visible = Boolean.TRUE.equals(available);
        if (unit instanceof View) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((View) unit).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /** Hears the progress of a module download, in percent. */
    public abstract static class ProgressListener {
        public abstract void onProgress(float progress);
    }
}
