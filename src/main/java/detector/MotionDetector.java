/*
 * Listens to the rotation vector sensor at UI rate while running and turns each event into
 * orientation angles for the delegates.
 */
package detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import detectors.SensorDetector;

/**
 * The device orientation ("motionDetector") from the rotation vector sensor: hands each
 * [azimuth, pitch, roll] in radians to its delegates.
 */
public final class MotionDetector extends SensorDetector implements SensorEventListener {
    public MotionDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without a rotation vector sensor nothing is registered, and nothing is delivered.
        if (sensor != null) {
            sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void stopReading() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A 9-element array receives the 3×3 rotation matrix that getOrientation needs.
        float[] rotation = new float[9];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // getOrientation fills and returns the new array, so each delivery gets its own [azimuth,
        // pitch, roll].
        deliver(SensorManager.getOrientation(rotation, new float[3]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
