package com.dratazo.sdk.core.ui.manager;

import app.unit.ProxyElement;

/**
 * The script bridge and unit registry of one folder, as units see it.
 */
public interface SceneManager {
    void evaluateScript(String script, UnitManager.ScriptCallback callback);

    ProxyElement getUnit(String unitId);
}
