package component;

import android.app.Activity;
import android.content.Context;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dataprovider.BaseSceneElement;
import promise.LoadResult;
import util.PreferenceStore;
import util.TaskRunner;

/**
 * The "localResourcesListener" unit: passes the resources stored on the device (the media
 * entries, id to {url, type}) to the script as LOCAL_RESOURCES when it is made and whenever an
 * entry is added.
 */
public class LocalResourcesListenerView extends BaseSceneElement {
    public static final List<LocalResourcesListenerView> listeners = new CopyOnWriteArrayList<>();

    public LocalResourcesListenerView(Context context) {
        super(context);
    }

    /** Tells every listener unit that the media entries changed. */
    public static void resourcesChanged() {
        for (LocalResourcesListenerView listener : listeners) {
            listener.sendResources();
        }
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        listeners.add(this);
        // Sent once the runtime has registered the unit.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                sendResources();
            }
        });
        return result;
    }

    public void sendResources() {
        Activity activity = ((UnitManager) manager).activity;
        if (activity != null && activity.isDestroyed()) {
            listeners.remove(this);
            return;
        }
        String script = "window.core.triggerEvent('" + proxyId + "', 'LOCAL_RESOURCES', ["
                + new JSONObject(PreferenceStore.getMediaEntries()) + "])";
        ((UnitManager) manager).evaluateScript(script, null);
    }

    @Override
    public void clear() {
        listeners.remove(this);
        super.clear();
    }
}
