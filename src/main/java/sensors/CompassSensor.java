package sensors;

import android.content.Context;

import detector.MotionDetector;
import detectors.SensorDetector;

/**
 * Heading in a range: the azimuth from the motion detector, in radians from north. A range whose
 * minValue is above its maxValue goes through north. ENTER and EXIT fire on crossing it.
 */
public final class CompassSensor extends FlaggedSensor {
    public float minValue;
    public float maxValue = (float) (2 * Math.PI);

    public CompassSensor(Context context) {
        super(context);
    }

    @Override
    public void onReading(SensorDetector source, Object reading) {
        if (!(source instanceof MotionDetector)) {
            return;
        }
        double twoPi = 2 * Math.PI;
        double azimuth = (((float[]) reading)[0] % twoPi + twoPi) % twoPi;
        double min = (minValue % twoPi + twoPi) % twoPi;
        double max = (maxValue % twoPi + twoPi) % twoPi;
        boolean nowInside = maxValue - minValue >= twoPi
                || (min <= max ? azimuth >= min && azimuth <= max : azimuth >= min || azimuth <= max);
        sendChange(Math.toDegrees(azimuth));
        updateRange(nowInside);
    }
}
