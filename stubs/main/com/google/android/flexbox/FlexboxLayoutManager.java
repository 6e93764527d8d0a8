// Stand-in for com.google.android.flexbox.FlexboxLayoutManager: places RecyclerView items in flex
// lines (row or column, wrapping), with justify-content and align-items. Minified member names are
// the ones the app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flexbox layout of RecyclerView items.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    /** Flex direction: 0 row, 1 row reverse, 2 column, 3 column reverse. */
    int flexDirection;
    /** Flex wrap: 0 no wrap, 1 wrap. */
    int flexWrap;
    /** Justify content: 0 start, 1 end, 2 centre, 3 space between, 4 space around. */
    public int s;
    /** Align items: 0 start, 1 end, 2 centre. */
    int alignItems;

    /**
     * Wrapping starts off and align items starts at 0 here. The library's context constructor sets
     * wrap and stretch instead.
     */
    public FlexboxLayoutManager(Context context) {
    }

    /** Sets the flex direction. */
    public void d1(int direction) {
        if (flexDirection != direction) {
            flexDirection = direction;
            q0();
        }
    }

    /** Turns wrapping on. */
    public void e1() {
        if (flexWrap != 1) {
            flexWrap = 1;
            q0();
        }
    }

    /** Sets align items. */
    public void c1(int align) {
        if (alignItems != align) {
            alignItems = align;
            q0();
        }
    }

    private boolean mainAxisHorizontal() {
        return flexDirection < 2;
    }

    @Override
    protected boolean scrollsHorizontally() {
        return !mainAxisHorizontal();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams ? params : new LayoutParams(params);
    }

    @Override
    protected void layoutChildren(RecyclerView parent) {
        boolean row = mainAxisHorizontal();
        int mainSize = row ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        List<List<View>> lines = new ArrayList<>();
        List<View> line = new ArrayList<>();
        int used = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int size = outerSize(child, row);
            if (flexWrap == 1 && !line.isEmpty() && used + size > mainSize) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0;
            }
            line.add(child);
            used += size;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        int cross = row ? parent.getPaddingTop() : parent.getPaddingLeft();
        int mainEnd = 0;
        for (List<View> views : lines) {
            int lineMain = 0;
            int lineCross = 0;
            for (View child : views) {
                lineMain += outerSize(child, row);
                lineCross = Math.max(lineCross, outerSize(child, !row));
            }
            // Flex grow in LayoutParams.m is never read, so free space stays empty rather than
            // going to growing items as in the library. Justify values above 4 fall back to start.
            int free = Math.max(0, mainSize - lineMain);
            float gap = s == 3 && views.size() > 1 ? free / (float) (views.size() - 1) : s == 4 ? free / (float) views.size() : 0;
            float main = (row ? parent.getPaddingLeft() : parent.getPaddingTop())
                    + (s == 1 ? free : s == 2 ? free / 2f : s == 4 ? gap / 2 : 0);
            for (View child : views) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int childCross = outerSize(child, !row);
                // Align items values of 3 and up, which are baseline and stretch in the library,
                // place the item at the line start and never stretch it.
                int offset = alignItems == 1 ? lineCross - childCross : alignItems == 2 ? (lineCross - childCross) / 2 : 0;
                int left = row ? Math.round(main) + params.leftMargin : cross + offset + params.leftMargin;
                int top = row ? cross + offset + params.topMargin : Math.round(main) + params.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                main += outerSize(child, row) + gap;
                mainEnd = Math.max(mainEnd, Math.round(main));
            }
            cross += lineCross;
        }
        if (row) {
            setContentSize(parent, mainEnd + parent.getPaddingRight(), cross + parent.getPaddingBottom());
        } else {
            setContentSize(parent, cross + parent.getPaddingRight(), mainEnd + parent.getPaddingBottom());
        }
    }

    private static int outerSize(View child, boolean horizontal) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return horizontal ? child.getMeasuredWidth() + params.leftMargin + params.rightMargin
                : child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
    }

    /** The first child in [from, to) that shows in the visible area, or null. */
    public View O0(int from, int to) {
        int position = firstVisible(from, to);
        return position == -1 ? null : recyclerView.getChildAt(position);
    }

    /** Layout parameters of a flex item. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        /** Flex grow. */
        public float m;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
