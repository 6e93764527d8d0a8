// Stand-in for a minified library gesture helper: hands a gesture a view did not take on to its
// parent when the parent listens for that gesture.
package androidx.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

public final class n {
    private n() {
    }

    /** Double tap. */
    public static void s(MotionEvent event, ViewParent parent) {
        if (parent instanceof GestureDetector.OnDoubleTapListener) {
            ((GestureDetector.OnDoubleTapListener) parent).onDoubleTap(event);
        }
    }

    /** Fling. */
    public static void t(MotionEvent start, MotionEvent end, float velocityX, float velocityY, ViewParent parent) {
        if (parent instanceof GestureDetector.OnGestureListener) {
            ((GestureDetector.OnGestureListener) parent).onFling(start, end, velocityX, velocityY);
        }
    }

    /** Confirmed single tap. */
    public static void u(MotionEvent event, ViewParent parent) {
        if (parent instanceof GestureDetector.OnDoubleTapListener) {
            ((GestureDetector.OnDoubleTapListener) parent).onSingleTapConfirmed(event);
        }
    }

    /** Single tap up. */
    public static void v(MotionEvent event, ViewParent parent) {
        if (parent instanceof GestureDetector.OnGestureListener) {
            ((GestureDetector.OnGestureListener) parent).onSingleTapUp(event);
        }
    }
}
