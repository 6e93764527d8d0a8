package sensors;

import android.content.Context;

import detectors.SensorDetector;

/**
 * One iBeacon, given by its proximity UUID (id1) and, when set, its major number (id2). ENTER fires
 * when its estimated distance comes within radius metres, EXIT when it goes beyond.
 */
public final class BeaconSensor extends FlaggedSensor {
    public String id1;
    public String id2;
    public double radius;

    public BeaconSensor(Context context) {
        super(context);
    }

    /** Takes a beacon sighting: [uuid, major, minor, distance in metres]. */
    @Override
    public void onReading(SensorDetector source, Object reading) {
        if (!(reading instanceof Object[])) {
            return;
        }
        Object[] beacon = (Object[]) reading;
        if (id1 == null || !id1.equalsIgnoreCase((String) beacon[0]) || (id2 != null && !id2.equals(beacon[1]))) {
            return;
        }
        double distance = (Double) beacon[3];
        sendChange(distance);
        updateRange(distance <= radius);
    }
}
