package sensors;

import android.content.Context;

/** A sensor whose condition must hold for duration milliseconds before it counts. */
public abstract class DurationSensor extends FlaggedSensor {
    public long duration;
    public long conditionSince = -1;

    public DurationSensor(Context context) {
        super(context);
    }

    /** True once the condition has held, reading after reading, for duration ms. */
    protected boolean heldFor(boolean condition, long now) {
        if (!condition) {
            conditionSince = -1;
            return false;
        }
        if (conditionSince < 0) {
            conditionSince = now;
        }
        return now - conditionSince >= duration;
    }
}
