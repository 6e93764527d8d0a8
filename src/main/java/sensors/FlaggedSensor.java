package sensors;

import android.content.Context;

import app.dataprovider.BaseSceneElement;
import detectors.SensorDetector;

/**
 * A sensor unit: it takes the readings of the detectors that name it as a delegate and fires its
 * events in the script. Flag 4 in sFlags also sends a CHANGE event with each reading's values.
 */
public abstract class FlaggedSensor extends BaseSceneElement {
    public static final int FLAG_CHANGE = 4;

    public int flags;
    /** Whether the last reading was inside the range; null before the first reading. */
    public Boolean inside;

    public FlaggedSensor(Context context) {
        super(context);
    }

    /** Takes one reading of a detector. */
    public abstract void onReading(SensorDetector source, Object reading);

    /** Fires ENTER or EXIT when the reading crosses into or out of the range. */
    protected void updateRange(boolean nowInside) {
        if (inside == null || inside != nowInside) {
            inside = nowInside;
            triggerEvent(nowInside ? "ENTER" : "EXIT");
        }
    }

    /** Sends CHANGE with the values when flag 4 is set. */
    protected void sendChange(Object... values) {
        if ((flags & FLAG_CHANGE) != 0) {
            triggerEvent("CHANGE", values);
        }
    }

    public void triggerEvent(String event, Object... args) {
        SensorDetector.triggerEvent(manager, proxyId, event, args);
    }
}
