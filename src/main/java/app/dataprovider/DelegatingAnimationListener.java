/*
 * Forwards each progress update to another OffsetAnimation's step and returns its result, so one
 * animation can drive another.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class DelegatingAnimationListener
  extends OffsetAnimation.Listener
{
  public final OffsetAnimation animation;

  public DelegatingAnimationListener(OffsetAnimation animation) {
    this.animation = animation;
  }
  
  @Override
  public final boolean onUpdate(float progress)
  {
    return animation.step(progress);
  }
}
