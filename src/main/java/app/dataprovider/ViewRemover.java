/*
 * Runnable that removes an animation view's player child and clears the field, so later runs do
 * nothing.
 */
package app.dataprovider;

import composition.AnimationPlayer;

public final class ViewRemover implements Runnable {
    public final AnimationView view;

    @Override
    public final void run() {
        AnimationPlayer player = view.player;
        if (player != null) {
            view.removeView(player);
            view.player = null;
        }
    }

    public ViewRemover(AnimationView animationView) {
        this.view = animationView;
    }
}
