/*
 * Supplies the view for one page's world and starts that world on the script side. B reuses the
 * unit already registered for worldId or makes a fresh LayoutBase, registers it, and stores a
 * creationTask that calls createWorld and, on success, fires creationCompleted and marks the
 * layout created. D calls clearWorld and drops the manager. worldId, worldHost and worldManager
 * must be set before B runs.
 */
package app.lorvino;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.o_2;

import app.dataprovider.LayoutBase;
import app.dataprovider.SceneNode;

import app.world.WorldHost;

import com.eclipsesource.v8.V8Object;
import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

public class WorldFragment extends o_2 {
    /**
     * Static, so across all fragments only the first world whose creation succeeds calls
     * worldHost.settle(), which runs the host's idle load pass.
     */
    public static boolean firstLoad = true;
    public String worldId = null;
    public WorldHost worldHost = null;
    public SceneManager worldManager = null;

    // Builds or reuses the world's view and prepares the world's creation script
    @Override
    public final View B(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without a manager or a world id, as after D has run, no view is made and null is
        // returned.
        if (this.worldManager == null) {
            return null;
        }
        final String id = this.worldId;
        if (id == null) {
            return null;
        }
        SceneNode sceneNode = (SceneNode) ((UnitManager) this.worldManager).getUnit(id);
        if (sceneNode == null) {
            LayoutBase layoutBase = new LayoutBase(((View) this.worldHost).getContext());
            layoutBase.setBackgroundColor(Color.TRANSPARENT);
            // A new layout is loaded at once only when it is the host's current world; other pages
            // are left for the page listener to load.
            if (this.worldId.equalsIgnoreCase(this.worldHost.getCurrentWorldId())) {
                layoutBase.load();
            }
            sceneNode = layoutBase;
        }
        ((UnitManager) this.worldManager).registerUnit(sceneNode, id);
        // The creation script runs only when creationTask is invoked on the layout, not during B.
        final SceneNode worldNode = sceneNode;
        Runnable createWorld = new Runnable() {
            public final void run() {
                ((PSCV8Manager) WorldFragment.this.worldManager).evaluateScript("window.core.createWorld('" + id + "')", new UnitManager.ScriptCallback() {
                    public final void onSuccess(V8Object result) {
                        SceneManager sceneManager = WorldFragment.this.worldManager;
                        // The manager is rechecked because D may have set it to null before the
                        // script finished.
                        if (sceneManager != null) {
                            ((UnitManager) sceneManager).evaluateScript("window.core.triggerEvent('" + id + "', 'creationCompleted')", null);
                            ((LayoutBase) worldNode).setWorldCreated(true);
                            if (WorldFragment.firstLoad) {
                                WorldFragment.firstLoad = false;
                                WorldFragment.this.worldHost.settle();
                            }
                        }
                    }
                });
            }
        };
        ((LayoutBase) sceneNode).creationTask = createWorld;
        return sceneNode;
    }

    // Clears the world and releases the manager
    @Override
    public final void D() {
        SceneManager sceneManager = this.worldManager;
        if (!(sceneManager == null || this.worldId == null)) {
            ((UnitManager) sceneManager).evaluateScript("window.core.clearWorld('" + this.worldId + "')", null);
        }
        this.worldManager = null;
        this.K = true;
    }
}
