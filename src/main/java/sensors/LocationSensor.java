package sensors;

import android.content.Context;
import android.location.Location;

import detectors.SensorDetector;

/** The device position from the location detector: kept for "coordinate" and sent as CHANGE [lat, lng]. */
public final class LocationSensor extends FlaggedSensor {
    public Location location;

    public LocationSensor(Context context) {
        super(context);
    }

    @Override
    public void onReading(SensorDetector source, Object reading) {
        if (reading instanceof Location) {
            location = (Location) reading;
            triggerEvent("CHANGE", location.getLatitude(), location.getLongitude());
        }
    }
}
