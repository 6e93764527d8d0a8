package detectors;

import android.content.Context;

import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import detection.BaseDetector;
import sensors.FlaggedSensor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A detector unit (fixed id) that reads one device between the script's startSensor and stopSensor
 * and hands each reading to its delegates: the sensor units whose ids are the keys of its
 * "delegates" map.
 */
public abstract class SensorDetector extends BaseDetector {
    public Map delegates = new HashMap();

    public SensorDetector(Context context) {
        super(context);
    }

    public void applyDelegates(Map delegates) {
        this.delegates = delegates != null ? delegates : new HashMap();
    }

    /** Hands a reading to every delegate sensor unit that exists. */
    public void deliver(Object reading) {
        for (Object id : delegates.keySet().toArray()) {
            ProxyElement unit = ((UnitManager) manager).getUnit((String) id);
            if (unit instanceof FlaggedSensor) {
                ((FlaggedSensor) unit).onReading(this, reading);
            }
        }
    }

    /** Runs window.core.triggerEvent(unitId, event, [args...]) in the script. */
    public static void triggerEvent(SceneManager manager, String unitId, String event, Object... args) {
        String script = "window.core.triggerEvent(" + JSONObject.quote(unitId) + ", " + JSONObject.quote(event) + ", "
                + new JSONArray(Arrays.asList(args)) + ")";
        ((UnitManager) manager).evaluateScript(script, null);
    }
}
