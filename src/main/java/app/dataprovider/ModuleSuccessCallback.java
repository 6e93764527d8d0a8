package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.UnitManager;

/**
 * Triggers OBJECT_DOWNLOAD_COMPLETE for the module unit once its modules are on the device.
 */
public final class ModuleSuccessCallback implements Runnable {
    public final ModuleView module;

    public ModuleSuccessCallback(ModuleView module) {
        this.module = module;
    }

    @Override
    public void run() {
        ((UnitManager) module.manager).evaluateScript("window.core.triggerEvent('" + module.proxyId + "', 'OBJECT_DOWNLOAD_COMPLETE')", null);
    }
}
