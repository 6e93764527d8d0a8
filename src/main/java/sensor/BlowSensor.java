package sensor;

import android.content.Context;
import android.os.SystemClock;

import detector.BlowDetector;
import detectors.SensorDetector;
import sensors.DurationSensor;

/**
 * Blowing into the microphone: ENTER fires once the blow detector's level has stayed at or above
 * the blow level for duration milliseconds, EXIT when it drops below again.
 */
public final class BlowSensor extends DurationSensor {
    public static final float BLOW_LEVEL = 0.3f;

    public BlowSensor(Context context) {
        super(context);
        inside = Boolean.FALSE;
    }

    /** Takes the microphone level, 0 to 1. */
    @Override
    public void onReading(SensorDetector source, Object reading) {
        if (!(source instanceof BlowDetector)) {
            return;
        }
        float level = (Float) reading;
        boolean held = heldFor(level >= BLOW_LEVEL, SystemClock.uptimeMillis());
        sendChange(level);
        if (level < BLOW_LEVEL || held) {
            updateRange(held);
        }
    }
}
