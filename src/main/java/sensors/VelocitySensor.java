package sensors;

import android.content.Context;

/**
 * A sensor of movement: it measures the acceleration, or with isVelocity the change of
 * acceleration per second, and counts at most one event per duration milliseconds.
 */
public abstract class VelocitySensor extends FlaggedSensor {
    public long duration;
    public Boolean isVelocity = Boolean.FALSE;
    public long lastEvent = -1;

    public VelocitySensor(Context context) {
        super(context);
    }
}
