/*
 * Forwards log entries to the script as LOG events. After the base setup the unit joins the
 * inherited receivers list, and each onLog call turns the entry map into JSON and fires the event
 * on this unit's proxy id. It leaves the list on clear, or on its first entry after its screen is
 * destroyed.
 */
package component;

import android.app.Activity;
import android.content.Context;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import org.json.JSONObject;

import java.util.Map;

import components.LogComponent;
import promise.LoadResult;

/**
 * The "logListener" unit: passes every log entry written through a log unit to the script as a
 * LOG event.
 */
public class LogListenerView extends LogComponent {

    public LogListenerView(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        // Joining receivers is what makes entries reach onLog.
        receivers.add(this);
        return result;
    }

    @Override
    public void onLog(Map entry) {
        Activity activity = ((UnitManager) manager).activity;
        // A destroyed screen ends forwarding, and the entry that found it is dropped. A null
        // activity still forwards.
        if (activity != null && activity.isDestroyed()) {
            receivers.remove(this);
            return;
        }
        // The entry is the single argument of the event, e.g. triggerEvent('id', 'LOG', [{...}]).
        String script = "window.core.triggerEvent('" + proxyId + "', 'LOG', [" + new JSONObject(entry) + "])";
        ((UnitManager) manager).evaluateScript(script, null);
    }

    @Override
    public void clear() {
        // Leaving receivers first stops further entries from reaching a cleared unit.
        receivers.remove(this);
        super.clear();
    }
}
