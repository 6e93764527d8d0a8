// Stand-in for androidx.viewpager.widget.ViewPager: shows the adapter's fragment pages side by side,
// keeps the current page and its neighbours, pages by drag, fling or program and reports scroll,
// state and selection to its listeners. Minified member names are the ones the app calls.
package o1;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.o_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Horizontal pager of fragment pages.
 */
public class b_2 extends ViewGroup {
    /** Populate pending: pages are not built while it is set. */
    public boolean C;
    /** The page change listeners. */
    public List<h_2> b0;

    private m0_2 adapter;
    private int currentItem;
    private final TreeMap<Integer, Object> items = new TreeMap<>();
    private int scrollState;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private final int touchSlop;
    private final int minFlingVelocity;

    /** Receives page scroll, scroll state and selection. */
    public interface h_2 {
        /** The pages scrolled: position is the page at the left edge. */
        void a(float positionOffset, int position);

        /** Scroll state: 0 idle, 1 dragging, 2 settling. */
        void b(int state);

        /** A page was selected. */
        void c(int position);
    }

    public b_2(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(m0_2 pagerAdapter) {
        // Pages built for an earlier adapter stay in the page map here; ViewPager first destroys
        // them through the old adapter and clears its page list.
        adapter = pagerAdapter;
        currentItem = 0;
        populate();
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Sets the current page. */
    public void v(int item, int velocity, boolean smoothScroll, boolean always) {
        if (adapter == null || adapter.c() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.c() - 1));
        if (!always && item == currentItem && !items.isEmpty()) {
            return;
        }
        boolean selected = item != currentItem;
        currentItem = item;
        populate();
        int destination = item * getWidth();
        if (smoothScroll && getWidth() > 0) {
            setScrollState(2);
            scroller.startScroll(getScrollX(), 0, destination - getScrollX(), 0,
                    Math.min(600, 100 + Math.abs(destination - getScrollX()) * 400 / getWidth()));
            postInvalidateOnAnimation();
            if (selected) {
                dispatchSelected(item);
            }
        } else {
            if (selected) {
                dispatchSelected(item);
            }
            scroller.forceFinished(true);
            scrollTo(destination, 0);
            pageScrolled(destination);
        }
    }

    /** Whether a child under the point, or the view itself when checkV is set, scrolls by dx. */
    public boolean d(int dx, int x, int y, View v, boolean checkV) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int childX = x + v.getScrollX() - child.getLeft();
                int childY = y + v.getScrollY() - child.getTop();
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                        && d(dx, childX, childY, child, true)) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private void populate() {
        if (adapter == null || C) {
            return;
        }
        int count = adapter.c();
        for (Integer position : new ArrayList<>(items.keySet())) {
            if (position < currentItem - 1 || position > currentItem + 1 || position >= count) {
                adapter.a(this, position, items.remove(position));
            }
        }
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            if (!items.containsKey(position)) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.setPrimaryItem((o_2) items.get(currentItem));
        adapter.finishUpdate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (Map.Entry<Integer, Object> entry : items.entrySet()) {
            View view = ((o_2) entry.getValue()).getView();
            if (view != null && view.getParent() == this) {
                // Padding is not applied here; ViewPager offsets and sizes its pages by its
                // padding and page margin.
                view.layout(entry.getKey() * width, 0, (entry.getKey() + 1) * width, b - t);
            }
        }
        if (scroller.isFinished() && scrollState != 1) {
            scrollTo(currentItem * width, 0);
            pageScrolled(getScrollX());
        }
    }

    /** Only the pages in view are drawn. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void pageScrolled(int x) {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        for (h_2 listener : listeners()) {
            listener.a((x % width) / (float) width, x / width);
        }
    }

    private void dispatchSelected(int position) {
        for (h_2 listener : listeners()) {
            listener.c(position);
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (h_2 listener : listeners()) {
                listener.b(state);
            }
        }
    }

    private List<h_2> listeners() {
        return b0 == null ? new ArrayList<h_2>() : new ArrayList<>(b0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            // A down while settling is not caught here; ViewPager intercepts it and starts
            // dragging when the page is still far from its target.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scrollState != 1) {
            int dx = (int) (event.getX() - downX);
            // Only horizontal travel is checked here; ViewPager also needs it to exceed twice the
            // vertical travel.
            if (Math.abs(dx) > touchSlop && !d(dx, (int) downX, (int) event.getY(), this, false)) {
                lastX = event.getX();
                setScrollState(1);
            }
        }
        return scrollState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.c() == 0 || getWidth() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                setScrollState(1);
                int x = Math.max(0, Math.min(getScrollX() + (int) (lastX - event.getX()), (adapter.c() - 1) * getWidth()));
                lastX = event.getX();
                scrollTo(x, 0);
                pageScrolled(x);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is treated as a release here; ViewPager settles back on the current page
            // instead.
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int page = getScrollX() / getWidth();
                float offset = (getScrollX() % getWidth()) / (float) getWidth();
                // ViewPager also needs a minimum fling distance. Without a fling it applies a 0.4
                // or 0.6 bias set by drag direction, rather than rounding at half a page.
                int target = Math.abs(velocity) > minFlingVelocity ? (velocity < 0 ? page + 1 : page) : Math.round(page + offset);
                v(target, (int) velocity, true, true);
                if (scroller.isFinished()) {
                    setScrollState(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            pageScrolled(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (scrollState == 2) {
            setScrollState(0);
        }
    }
}
