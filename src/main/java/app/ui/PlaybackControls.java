/*
 * Extends MediaController so its bar is moved into the anchor view's parent frame and fades in and
 * out by alpha. setAnchorView must run with a non-null view before show or hide, since both
 * animate container, which is only set there. Touches on that frame toggle the controls, and
 * FadeListener switches the container between VISIBLE and GONE around the fades.
 */
package app.ui;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

public final class PlaybackControls extends MediaController {

    public FrameLayout container;
    public View anchorView;

    public final FadeListener fadeListener;
    public final ToggleTouchListener touchListener;

    /**
     * Attached by hide(); view.animate() returns the same animator each time, so the listener also
     * fires for show()'s fade-in.
     */
    private final class FadeListener implements Animator.AnimatorListener {
        @Override
        public final void onAnimationCancel(Animator animation) {
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // Alpha 0 at the end means a fade-out finished, so the container stops taking layout
            // space.
            if (PlaybackControls.this.container.getAlpha() == 0.0F)
                PlaybackControls.this.container.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            // Alpha 0 at the start means a fade-in from hidden, so the container is made visible
            // first.
            if (PlaybackControls.this.container.getAlpha() == 0.0F)
                PlaybackControls.this.container.setVisibility(View.VISIBLE);
        }
    }

    private final class ToggleTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // A down press toggles the controls, showing them for 3000 ms; a cancelled gesture
            // hides them. Returning true consumes every touch on the frame.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (PlaybackControls.this.isShowing())
                        PlaybackControls.this.hide();
                    else
                        PlaybackControls.this.show(3000);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    PlaybackControls.this.hide();
                    break;
                }
            }
            return true;
        }
    }

    public PlaybackControls(Context context) {
        super(context);
        container = null;
        anchorView = null;

        this.fadeListener = new FadeListener();
        this.touchListener = new ToggleTouchListener();
    }

    public final void hide() {
        super.hide();
        this.container.animate().setListener(this.fadeListener).alpha(0.0F).start();
    }

    public void setAnchorView(View anchorView) {
        // Re-anchoring first detaches container from the previous frame and drops that frame's
        // touch listener.
        if (this.anchorView != null) {
            ViewGroup oldFrame = (ViewGroup) this.container.getParent();
            oldFrame.removeView(this.container);

            oldFrame.setOnTouchListener(null);
        }

        this.anchorView = anchorView;

        if (this.anchorView != null) {
            this.container = (FrameLayout) this.getParent();

            // Full width, content height, Gravity.BOTTOM: the bar sits at the bottom
            // of the frame.
            FrameLayout.LayoutParams controlsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            controlsLayout.gravity = Gravity.BOTTOM;

            ViewGroup frameView = (ViewGroup) this.anchorView.getParent();
            frameView.setOnTouchListener(touchListener);

            LinearLayout linearLayout = (LinearLayout) this.container.getParent();
            // On the first anchoring, container still sits in a LinearLayout and is removed from
            // it; after a re-anchor it was already removed above, so the parent is null.
            if (linearLayout != null) linearLayout.removeView(this.container);

            // Alpha is matched to the showing state before the add, so a hidden bar stays
            // invisible until show() fades it in.
            this.container.setAlpha(this.isShowing() ? 1.0F : 0.0F);
            frameView.addView(this.container, controlsLayout);
        }

        super.setAnchorView(anchorView);
    }

    public final void show(int timeout) {
        super.show(timeout);
        this.container.animate().alpha(1.0F).start();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
    }
}
