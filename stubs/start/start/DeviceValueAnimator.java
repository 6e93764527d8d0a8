// Robolectric's ValueAnimator shadow with a device's endless repeat: Robolectric turns INFINITE into 1 so that an
// idle can't spin forever; while the choreographer is paused (the driver's clock moves only with real time) an
// endless animator stays endless, as on a phone. Registered in robolectric.properties.
package start;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;

@Implements(ValueAnimator.class)
public class DeviceValueAnimator extends ShadowValueAnimator {
    @RealObject
    private ValueAnimator animator;

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        super.setRepeatCount(count);
        if (count == ValueAnimator.INFINITE && ShadowChoreographer.isPaused()) {
            ReflectionHelpers.setField(animator, "mRepeatCount", count);
        }
    }
}
