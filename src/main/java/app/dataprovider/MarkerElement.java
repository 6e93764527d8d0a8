/*
 * Element that parses its data through parseData, both in setData and in initData, keeping the
 * first result as page data. triggerMarker fires marker events into the script runtime by calling
 * window.core.triggerEvent with this proxy id, the matching marker key and the args as JSON. The
 * reset, state and message hooks do nothing.
 */
package app.dataprovider;

import android.content.Context;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import util.JsonEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MarkerElement extends ComponentBase {

    public Map<String, Object> pageData = null;

    public MarkerElement(Context context) {
        super(context);
    }

    @Override
    public void setData(Map map) {
        this.data = map;
        ArrayList parsed = parseData(map);
        // parseData returns a list whose index 0 is the page data map and index 1 a list of
        // entries.
        pageData = (Map) parsed.get(0);
        ArrayList entries = (ArrayList) parsed.get(1);
        ArrayList entriesCopy = (ArrayList) parsed.get(1);
    }

    @Override
    public void initData() {
        ArrayList parsed = parseData(data);
        pageData = (Map) parsed.get(0);
        ArrayList entries = (ArrayList) parsed.get(1);
        ArrayList entriesCopy = (ArrayList) parsed.get(1);
    }

    public final void triggerMarker(String type, HashMap args) {
        for (Iterator iterator = markers.keySet().iterator(); iterator.hasNext();) {
            String markerKey = (String) iterator.next();
            // Matches on each marker's "id" entry; the loop stops at the first match, so map
            // iteration order decides which marker fires when several share an id.
            if (type.equals(((Map) markers.get(markerKey)).get("id"))) {
                String script = "window.core.triggerEvent('" + this.proxyId + "', 'MARKER', ['" + markerKey + "', "
                        + JsonEncoder.toJson(args) + "])";
                ((UnitManager) this.manager).evaluateScript(script, null);
                break;
            }
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public final void onStateChanged(String state) {
    }

    @Override
    public void onMessage(Object object, String name) {
    }
}
