package components;

import java.util.ArrayList;
import java.util.Map;

import app.dataprovider.SceneNode;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import util.TaskRunner;

/**
 * Turns a list unit's objects into its items: looks up the unit of each object (an id, or a map
 * with an "_id"), skipping those without a unit, then puts them in the list on the UI thread.
 */
public final class ObjectsUpdateTask implements Runnable {
    public final ObjectListComponent component;
    public final ArrayList objects;

    public ObjectsUpdateTask(ObjectListComponent component, ArrayList objects) {
        this.component = component;
        this.objects = objects;
    }

    @Override
    public void run() {
        final ArrayList<SceneNode> units = new ArrayList<>();
        for (Object object : objects == null ? new ArrayList() : objects) {
            Object id = object instanceof Map ? ((Map) object).get("_id") : object;
            ProxyElement unit = id instanceof String ? ((UnitManager) component.manager).getUnit((String) id) : null;
            if (unit instanceof SceneNode) {
                units.add((SceneNode) unit);
            }
        }
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                component.items.clear();
                component.items.addAll(units);
            }
        });
    }
}
