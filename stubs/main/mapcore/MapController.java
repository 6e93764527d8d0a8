// Stands in for the map library's map controller: scrolls, flings and stops the map's motion.
package mapcore;

import android.animation.ValueAnimator;
import android.widget.OverScroller;

/** Moves a map, at once or animated, and flings it after a swipe. */
public final class MapController {
    public final MapSurface map;
    public boolean flinging;
    private final OverScroller scroller;
    private ValueAnimator animator;
    private int lastX;
    private int lastY;

    public MapController(MapSurface map) {
        this.map = map;
        this.scroller = new OverScroller(map.getContext());
    }

    public void scrollBy(final int dx, final int dy, boolean animated) {
        stopAnimation();
        if (!animated) {
            map.scrollMapBy(dx, dy);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                map.scrollMapBy(dx * (fraction - done), dy * (fraction - done));
                done = fraction;
            }
        });
        animator.start();
    }

    /** Starts a fling at a velocity in view pixels per second. */
    public void fling(float velocityX, float velocityY) {
        stopAnimation();
        flinging = true;
        scroller.fling(0, 0, (int) -velocityX, (int) -velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        lastX = 0;
        lastY = 0;
        map.postInvalidateOnAnimation();
    }

    /** Advances a running fling; true while it goes on. */
    public boolean step() {
        if (!flinging || !scroller.computeScrollOffset()) {
            flinging = false;
            return false;
        }
        map.scrollMapBy(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
        lastX = scroller.getCurrX();
        lastY = scroller.getCurrY();
        return true;
    }

    public void stopAnimation() {
        scroller.forceFinished(true);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
