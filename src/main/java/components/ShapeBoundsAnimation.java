/*
 * Interpolates a shape's bounds linearly between fixed start and end values on each update and
 * hands the result to the shape as a bounds map.
 */
package components;

import animation.OffsetAnimation;

/**
 * Tweens a shape's bounds; the pairs are from and to of left, top, width and height.
 */
public final class ShapeBoundsAnimation extends OffsetAnimation.Listener {
    public final ShapeView shape;
    public final float[] values;

    public ShapeBoundsAnimation(ShapeView shape, float fromLeft, float toLeft, float fromTop, float toTop,
                                float fromWidth, float toWidth, float fromHeight, float toHeight) {
        this.shape = shape;
        // Each edge's pair sits side by side, so step i reads its start at 2i and its end at 2i+1.
        this.values = new float[]{fromLeft, toLeft, fromTop, toTop, fromWidth, toWidth, fromHeight, toHeight};
    }

    @Override
    public boolean onUpdate(float progress) {
        float[] now = new float[4];
        for (int i = 0; i < 4; i++) {
            // With fromLeft 0, toLeft 100 and progress 0.25, now[0] is 0 + 100 × 0.25 = 25.
            now[i] = values[2 * i] + (values[2 * i + 1] - values[2 * i]) * progress;
        }
        shape.setShapeBounds(ShapeView.boundsOf(now[0], now[1], now[2], now[3]));
        return false;
    }
}
