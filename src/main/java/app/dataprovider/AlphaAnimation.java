/*
 * Sets a node's alpha on each animation update by interpolating linearly between the from and to
 * values.
 */
package app.dataprovider;

import animation.OffsetAnimation;

/**
 * Animates the view's alpha value between two values.
 */
public final class AlphaAnimation extends OffsetAnimation.Listener {
    public final SceneNode view;
    public final float from;
    public final float to;

    public AlphaAnimation(SceneNode view, float from, float to) {
        this.view = view;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean onUpdate(float progress) {
        // At progress 0.5 with from 0 and to 1, the node gets alpha 0.5.
        this.view.setAlpha(this.from + (this.to - this.from) * progress);
        return false;
    }
}
