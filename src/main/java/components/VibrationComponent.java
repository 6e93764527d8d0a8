package components;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.dataprovider.BaseSceneElement;
import util.ActivityProvider;

/**
 * Unit through which the script makes the device vibrate.
 */
public class VibrationComponent extends BaseSceneElement {

    public VibrationComponent(Context context) {
        super(context);
    }

    /**
     * Vibrates once for a single duration in milliseconds ("300"), or along a pattern of
     * comma-separated durations that alternate pause and vibration ("0,200,100,200").
     */
    public static void vibrate(String pattern) {
        Vibrator vibrator = (Vibrator) ActivityProvider.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || pattern == null) {
            return;
        }
        String[] parts = pattern.split(",");
        long[] timings = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            timings[i] = Long.parseLong(parts[i].trim());
        }
        if (timings.length == 1) {
            vibrator.vibrate(VibrationEffect.createOneShot(timings[0], VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
        }
    }
}
