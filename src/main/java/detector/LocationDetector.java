/*
 * Reads position from the GPS and network providers that are enabled at start. Each provider's
 * last known fix is delivered at once; then updates are requested at most every second, with no
 * distance threshold, on the main looper. A SecurityException ends the loop and clears running.
 */
package detector;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import detectors.SensorDetector;

/**
 * The device position ("locationDetector"): hands the last known fix and each new one from the
 * enabled GPS and network providers to its delegates. Without location permission it reads nothing.
 */
public final class LocationDetector extends SensorDetector implements LocationListener {
    public LocationDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        LocationManager locations = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locations.isProviderEnabled(provider)) {
                    Location last = locations.getLastKnownLocation(provider);
                    // A last known fix may be old; it is delivered before any fresh one.
                    if (last != null) {
                        deliver(last);
                    }
                    locations.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // A later stop() then does nothing, since running is false.
            running = false;
        }
    }

    @Override
    protected void stopReading() {
        ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(location);
    }
}
