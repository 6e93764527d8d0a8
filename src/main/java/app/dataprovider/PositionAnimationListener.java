/*
 * Moves the target's position linearly from from to to as progress runs: from 10 and to 30 at
 * progress 0.5 set 20. onUpdate returns false on every update.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class PositionAnimationListener
  extends OffsetAnimation.Listener
{
  public final AnimatedElement target;
  public final float from;
  public final float to;

  public PositionAnimationListener(AnimatedElement target, float from, float to)
  {
    this.target = target;
    this.from = from;
    this.to = to;
  }
  
  @Override
  public final boolean onUpdate(float progress)
  {
    target.setPosition(from + (to - from) * progress);
    return false;
  }
}
