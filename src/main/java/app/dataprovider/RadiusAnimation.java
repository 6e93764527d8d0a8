/*
 * Animation listener that moves the four radii of a SceneNode from startRadii to endRadii in a
 * straight line as progress advances.
 */
package app.dataprovider;

import animation.OffsetAnimation;

import java.util.ArrayList;
import java.util.Arrays;

public final class RadiusAnimation extends OffsetAnimation.Listener {
   public final SceneNode circle;
   public final ArrayList endRadii;
   public final ArrayList startRadii;

   public RadiusAnimation(SceneNode circle, ArrayList startRadii, ArrayList endRadii) {
      this.circle = circle;
      this.startRadii = startRadii;
      this.endRadii = endRadii;
   }

   @Override
   public final boolean onUpdate(float progress) {
      // Each start and end value is cut to an int first. Example: start 0, end 20 and progress
      // 0.25 give 5.0. Both lists need at least four entries.
      Float[] radii = new Float[]{(float)((Number)this.startRadii.get(0)).intValue() + (float)(((Number)this.endRadii.get(0)).intValue() - ((Number)this.startRadii.get(0)).intValue()) * progress, (float)((Number)this.startRadii.get(1)).intValue() + (float)(((Number)this.endRadii.get(1)).intValue() - ((Number)this.startRadii.get(1)).intValue()) * progress, (float)((Number)this.startRadii.get(2)).intValue() + (float)(((Number)this.endRadii.get(2)).intValue() - ((Number)this.startRadii.get(2)).intValue()) * progress, (float)((Number)this.startRadii.get(3)).intValue() + (float)(((Number)this.endRadii.get(3)).intValue() - ((Number)this.startRadii.get(3)).intValue()) * progress};
      this.circle.setRadius(new ArrayList(Arrays.asList(radii)));
      return true;
   }
}
