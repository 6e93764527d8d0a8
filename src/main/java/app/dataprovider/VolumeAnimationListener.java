/*
 * Sets the controls' volume linearly from from to to as progress runs: from 1 and to 0 at progress
 * 0.5 set 0.5. onUpdate returns false on every update.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class VolumeAnimationListener
  extends OffsetAnimation.Listener
{
  public final MediaControls controls;
  public final float from;
  public final float to;

  public VolumeAnimationListener(MediaControls controls, float from, float to)
  {
    this.controls = controls;
    this.from = from;
    this.to = to;
  }
  
  @Override
  public final boolean onUpdate(float progress)
  {
    controls.setVolume(from + (to - from) * progress);
    return false;
  }
}
