/*
 * Animates a SceneNode's background colour: each onUpdate blends startColor toward endColor
 * through the node's colorEvaluator at the given fraction, sets the result as the background, and
 * always returns false.
 */
package app.dataprovider;

import animation.OffsetAnimation;

public final class ColorAnimationListener extends OffsetAnimation.Listener {
    public final SceneNode view;
    public final int endColor;
    public final int startColor;

    public ColorAnimationListener(SceneNode view, int startColor, int endColor) {
        this.view = view;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final boolean onUpdate(float valueIn) {
        this.view.setBackgroundColor((int)this.view.colorEvaluator.evaluate(valueIn, startColor, endColor));
        return false;
    }
}
