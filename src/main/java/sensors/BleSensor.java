package sensors;

import android.content.Context;

import app.ble.BleManager;
import app.unit.ProxyElement;
import ble.BleDetector;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import detectors.SensorDetector;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE service (serviceId) with its characteristics, shared with nearby devices through the BLE
 * detector. It fires CONNECTED [address], DISCONNECTED [address] and DATA [characteristic, text],
 * and sends the script's data to the subscribed peers.
 */
public final class BleSensor extends FlaggedSensor {
    public List<UUID> characteristicIds;
    public String serviceId;

    public BleSensor(Context context) {
        super(context);
    }

    /** Takes a BLE event: [category, data, message] as BleManager reports it. */
    @Override
    public void onReading(SensorDetector source, Object reading) {
        Object[] event = (Object[]) reading;
        int category = (Integer) event[0];
        if (category == BleManager.EVENT_CONNECTED) {
            triggerEvent("CONNECTED", event[1]);
        } else if (category == BleManager.EVENT_DISCONNECTED) {
            triggerEvent("DISCONNECTED", event[1]);
        } else if (category == BleManager.EVENT_DATA
                && (characteristicIds == null || characteristicIds.contains(UUID.fromString((String) event[2])))) {
            triggerEvent("DATA", event[2], event[1]);
        }
    }

    /** Sends {"action", "params"} as JSON on the first characteristic. */
    public void sendEvent(String action, Map params) {
        if (characteristicIds != null && !characteristicIds.isEmpty()) {
            JSONObject event = new JSONObject();
            try {
                event.put("action", action);
                event.put("params", JSONObject.wrap(params));
            } catch (Exception e) {
                return;
            }
            send(characteristicIds.get(0), event.toString());
        }
    }

    /** Sends the data (a string as is, anything else as JSON) on the characteristic subscribeId. */
    public void sendData(Object data, String subscribeId) {
        send(UUID.fromString(subscribeId), data instanceof String ? (String) data : String.valueOf(JSONObject.wrap(data)));
    }

    private void send(UUID characteristic, String text) {
        ProxyElement detector = ((UnitManager) manager).getUnit("bleDetector");
        if (detector instanceof BleDetector && ((BleDetector) detector).bleManager != null) {
            ((BleDetector) detector).bleManager.sendData(characteristic, text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
