package sensors;

import android.content.Context;

import detector.AccelerometerDetector;
import detector.MotionDetector;
import detectors.SensorDetector;

/**
 * Tilt in a range: x is the pitch and y the roll, in radians. The angles come from the motion
 * detector's orientation or, with isAccelerometer, from the gravity the accelerometer detector
 * measures. ENTER and EXIT fire when both angles come inside or go outside [minX, maxX] x [minY, maxY].
 */
public final class MotionSensor extends FlaggedSensor {
    public float minX = (float) -Math.PI;
    public float maxX = (float) Math.PI;
    public float minY = (float) -Math.PI;
    public float maxY = (float) Math.PI;
    public Boolean isAccelerometer = Boolean.FALSE;
    public int motionType;

    public MotionSensor(Context context) {
        super(context);
    }

    @Override
    public void onReading(SensorDetector source, Object reading) {
        float[] values = (float[]) reading;
        float x;
        float y;
        if (Boolean.TRUE.equals(isAccelerometer) && source instanceof AccelerometerDetector) {
            x = (float) Math.atan2(-values[1], Math.hypot(values[0], values[2]));
            y = (float) Math.atan2(values[0], values[2]);
        } else if (!Boolean.TRUE.equals(isAccelerometer) && source instanceof MotionDetector) {
            x = values[1];
            y = values[2];
        } else {
            return;
        }
        sendChange(Math.toDegrees(x), Math.toDegrees(y));
        updateRange(x >= minX && x <= maxX && y >= minY && y <= maxY);
    }
}
