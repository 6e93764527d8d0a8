/*
 * Animation listener that sets the target's value by straight-line interpolation between two ints,
 * rounded to the nearest int.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class ValueAnimation extends OffsetAnimation.Listener {
   public final int endValue;
   public final int startValue;
   public final SceneLayout target;

   public ValueAnimation(SceneLayout target, int startValue, int endValue) {
      this.target = target;
      this.startValue = startValue;
      this.endValue = endValue;
   }

   @Override
   public final boolean onUpdate(float progress) {
      // Example: start 10, end 20 and progress 0.26 give 12.6, which rounds to 13.
      int value = Math.round((float)this.startValue + progress * (float)(this.endValue - this.startValue));
      this.target.setValue(value, true);
      return false;
   }
}
