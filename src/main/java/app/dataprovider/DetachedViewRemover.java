/*
 * Runnable that removes a sequence animation view's frame renderer child and clears the field, so
 * a second run finds null and does nothing.
 */
package app.dataprovider;

import android.view.View;

import render.FrameRenderer;

public final class DetachedViewRemover implements Runnable {
    public final SequenceAnimationView view;

    @Override
    public final void run() {
        FrameRenderer renderer = this.view.renderer;
        if (renderer != null) {
            this.view.removeView((View) renderer);
            this.view.renderer = null;
        }
    }

    public DetachedViewRemover(SequenceAnimationView sequenceAnimationView) {
        this.view = sequenceAnimationView;
    }
}
