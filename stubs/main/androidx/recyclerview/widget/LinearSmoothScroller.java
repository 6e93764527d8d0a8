// Stand-in for androidx.recyclerview.widget.LinearSmoothScroller: scrolls the target item into the
// visible box with the snap preference, over the time the subclass gives. Minified member names are
// the ones the app calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

/**
 * Smooth scroller that snaps the target view to the start, the end or anywhere in the box.
 */
public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    public LinearSmoothScroller(Context context) {
    }

    /** Time in ms to scroll the distance. */
    public int g(int dx) {
        return (int) Math.ceil(Math.abs(dx) * 0.5f);
    }

    /** Time in ms to decelerate over the distance. */
    public int h(int dx) {
        return (int) Math.ceil(g(dx) / .3356);
    }

    /** Snap preference. */
    public int i() {
        return SNAP_TO_ANY;
    }

    /** Distance that moves the view inside the box. */
    public int e(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapPreference) {
            case SNAP_TO_START:
                return boxStart - viewStart;
            case SNAP_TO_END:
                return boxEnd - viewEnd;
            default:
                int dtStart = boxStart - viewStart;
                if (dtStart > 0) {
                    return dtStart;
                }
                int dtEnd = boxEnd - viewEnd;
                return dtEnd < 0 ? dtEnd : 0;
        }
    }

    @Override
    void start(RecyclerView recyclerView) {
        int position = getTargetPosition();
        if (position < 0 || position >= recyclerView.holders.size() || recyclerView.t == null) {
            return;
        }
        View view = recyclerView.holders.get(position).itemView;
        int dt;
        if (recyclerView.t.scrollsHorizontally()) {
            int offset = recyclerView.getScrollX();
            dt = e(view.getLeft() - offset, view.getRight() - offset, recyclerView.getPaddingLeft(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(), i());
            recyclerView.smoothScrollBy(-dt, 0, h(Math.abs(dt)));
        } else {
            int offset = recyclerView.getScrollY();
            dt = e(view.getTop() - offset, view.getBottom() - offset, recyclerView.getPaddingTop(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom(), i());
            recyclerView.smoothScrollBy(0, -dt, h(Math.abs(dt)));
        }
    }
}
