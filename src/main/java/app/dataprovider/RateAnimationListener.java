/*
 * Sets the controls' rate linearly from from to to as progress runs: from 1 and to 2 at progress
 * 0.25 set 1.25. onUpdate returns false on every update.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class RateAnimationListener
  extends OffsetAnimation.Listener
{
  public final MediaControls controls;
  public final float from;
  public final float to;
  
  public RateAnimationListener(MediaControls controls, float from, float to)
  {
    this.controls = controls;
    this.from = from;
    this.to = to;
  }
  
  @Override
  public final boolean onUpdate(float progress)
  {
    controls.setRate(from + (to - from) * progress);
    return false;
  }
}
