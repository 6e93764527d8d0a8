// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: places the items one after the
// other along its orientation. Minified member names are the ones the app calls.
package androidx.recyclerview.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out items in a single row or column.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;

    public LinearLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected boolean scrollsHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    protected void layoutChildren(RecyclerView parent) {
        int x = parent.getPaddingLeft();
        int y = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int left = x + params.leftMargin;
            int top = y + params.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (orientation == HORIZONTAL) {
                x = child.getRight() + params.rightMargin;
            } else {
                y = child.getBottom() + params.bottomMargin;
            }
        }
        setContentSize(parent, x + parent.getPaddingRight(), y + parent.getPaddingBottom());
    }

    /** First visible item position, -1 if none. */
    public int P0() {
        return firstVisible(0, x());
    }
}
