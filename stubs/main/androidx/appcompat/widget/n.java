// Stand-in for an androidx.appcompat.widget helper: the intersection of two rects.
package androidx.appcompat.widget;

import android.graphics.Rect;

/**
 * Rect helper.
 */
public final class n {
    private n() {
    }

    /** The intersection of the rects, empty when they do not meet. */
    public static Rect d(Rect first, Rect second) {
        Rect intersection = new Rect();
        if (!intersection.setIntersect(first, second)) {
            intersection.setEmpty();
        }
        return intersection;
    }
}
