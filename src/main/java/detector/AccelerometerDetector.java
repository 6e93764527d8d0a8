/*
 * Reads the default accelerometer while running. startReading registers this object as listener at
 * game rate, stopReading unregisters it, and each event's values go to the delegates.
 */
package detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import detectors.SensorDetector;

/** The accelerometer ("accelerometerDetector"): hands each [x, y, z] in m/s² to its delegates. */
public final class AccelerometerDetector extends SensorDetector implements SensorEventListener {
    public AccelerometerDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer the detector stays marked running but never
        // delivers.
        if (sensor != null) {
            sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void stopReading() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The framework may reuse the event and its array, so a copy keeps each delivered reading
        // from changing later.
        deliver(event.values.clone());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
