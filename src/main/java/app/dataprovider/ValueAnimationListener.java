/*
 * Sets the target's value linearly from from to to as progress runs: from 0 and to 100 at progress
 * 0.4 set 40. onUpdate returns false on every update.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class ValueAnimationListener
  extends OffsetAnimation.Listener
{
  public final AnimatedElement target;
  public final float from;
  public final float to;
  
  public ValueAnimationListener(AnimatedElement target, float from, float to)
  {
    this.target = target;
    this.from = from;
    this.to = to;
  }
  
  @Override
  public final boolean onUpdate(float progress)
  {
    target.setValue(from + (to - from) * progress);
    return false;
  }
}
