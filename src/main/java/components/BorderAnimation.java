/*
 * Animates a shape's border for an OffsetAnimation. Each onUpdate takes a progress and gives
 * applyBorder a linearly blended width and an ARGB-blended colour.
 */
package components;

import android.animation.ArgbEvaluator;

import animation.OffsetAnimation;

/**
 * Tweens a shape's border width and colour.
 */
public final class BorderAnimation extends OffsetAnimation.Listener {
    public final ShapeView shape;
    public final float fromWidth;
    public final float toWidth;
    public final int fromColor;
    public final int toColor;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public BorderAnimation(ShapeView shape, float fromWidth, float toWidth, int fromColor, int toColor) {
        this.shape = shape;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    public boolean onUpdate(float progress) {
        // At progress 0.5, widths 2 to 6 give 4, and the colour is blended channel by channel.
        shape.applyBorder(fromWidth + (toWidth - fromWidth) * progress, (Integer) evaluator.evaluate(progress, fromColor, toColor));
        return false;
    }
}
