package sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.SystemClock;

import detector.AccelerometerDetector;
import detectors.SensorDetector;
import sensors.VelocitySensor;

/**
 * Shaking the device: SHAKE fires when the accelerometer detector measures more than twice the
 * gravity or, with isVelocity, a change of acceleration faster than 100 m/s per second squared; at
 * most once per duration milliseconds.
 */
public final class ShakeSensor extends VelocitySensor {
    public static final float SHAKE_GRAVITIES = 2f;
    public static final float SHAKE_JERK = 100f;

    public float[] lastValues;
    public long lastTime;

    public ShakeSensor(Context context) {
        super(context);
    }

    @Override
    public void onReading(SensorDetector source, Object reading) {
        if (!(source instanceof AccelerometerDetector)) {
            return;
        }
        float[] values = (float[]) reading;
        long now = SystemClock.uptimeMillis();
        boolean shaking;
        if (Boolean.TRUE.equals(isVelocity)) {
            shaking = lastValues != null && now > lastTime
                    && Math.sqrt(square(values[0] - lastValues[0]) + square(values[1] - lastValues[1]) + square(values[2] - lastValues[2]))
                    * 1000 / (now - lastTime) > SHAKE_JERK;
            lastValues = values;
            lastTime = now;
        } else {
            shaking = Math.sqrt(square(values[0]) + square(values[1]) + square(values[2])) / SensorManager.GRAVITY_EARTH > SHAKE_GRAVITIES;
        }
        if (shaking && (lastEvent < 0 || now - lastEvent >= duration)) {
            lastEvent = now;
            triggerEvent("SHAKE");
        }
    }

    private static double square(double value) {
        return value * value;
    }
}
