// Stand-in for androidx.recyclerview.widget.RecyclerView (with its Adapter, ViewHolder, LayoutManager,
// LayoutParams, SmoothScroller, ItemAnimator and OnScrollListener): binds every item of its adapter,
// lets the layout manager place them and scrolls them by touch, fling or program. Minified member
// names are the ones the app calls.
package androidx.recyclerview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A scrolling container of adapter items placed by a layout manager.
 */
public class RecyclerView extends ViewGroup {
    /** Layout suppressed. */
    public boolean E;
    /** The layout manager. */
    public LayoutManager t;
    /** The scroll listeners. */
    public ArrayList<OnScrollListener> p0 = new ArrayList<>();

    Adapter adapter;
    /**
     * Unlike the library, which creates and binds holders only for the items in view and recycles
     * the rest, this stub keeps one bound holder for every adapter item, in position order.
     */
    final ArrayList<ViewHolder> holders = new ArrayList<>();
    int contentWidth;
    int contentHeight;
    private final ItemAnimator itemAnimator = new ItemAnimator();
    private int pendingPosition = -1;
    private int scrollState;
    private float lastX;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private ValueAnimator smoothAnimator;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** Adds a scroll listener. */
    public void i(OnScrollListener listener) {
        p0.add(listener);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        t = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return t;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.recyclerView = null;
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.recyclerView = this;
        }
        // Items are bound at once here, while the library binds them during the next layout pass.
        dataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Recycles every holder and binds the adapter's items again. */
    void dataChanged() {
        for (ViewHolder holder : holders) {
            if (adapter != null) {
                // The adapter's recycle hook runs for every holder on each data change in this
                // stub, not only for holders whose views leave the screen.
                adapter.g(holder);
            }
            removeView(holder.itemView);
        }
        holders.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.a(); i++) {
            // The view type passed is always 0, so an adapter's item view types are never asked
            // for or used in this stub.
            ViewHolder holder = adapter.f(this, 0);
            holder.position = i;
            holders.add(holder);
            addView(holder.itemView);
            adapter.e(holder, i);
        }
        requestLayout();
    }

    /** Scrolls so that the item at the position starts the visible area. */
    public void b0(int position) {
        if (E) {
            return;
        }
        stopScrolling();
        if (isLaidOut() && !isLayoutRequested()) {
            jumpTo(position);
        } else {
            pendingPosition = position;
        }
    }

    private void jumpTo(int position) {
        if (position < 0 || position >= holders.size() || t == null) {
            return;
        }
        View view = holders.get(position).itemView;
        boolean horizontal = t.scrollsHorizontally();
        scrollBy(horizontal ? view.getLeft() - getScrollX() : 0, horizontal ? 0 : view.getTop() - getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        boolean horizontal = t != null && t.scrollsHorizontally();
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), horizontal ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), horizontal ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), width, 0, height, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t2, int r, int b) {
        if (t == null) {
            return;
        }
        t.layoutChildren(this);
        scrollBy(0, 0);
        if (pendingPosition != -1) {
            int position = pendingPosition;
            pendingPosition = -1;
            jumpTo(position);
        }
    }

    /** Items out of the visible area are not drawn (the library would have recycled them). */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void scrollBy(int x, int y) {
        int toX = Math.max(0, Math.min(getScrollX() + x, computeHorizontalScrollRange() - getWidth()));
        int toY = Math.max(0, Math.min(getScrollY() + y, computeVerticalScrollRange() - getHeight()));
        int dx = toX - getScrollX();
        int dy = toY - getScrollY();
        if (dx != 0 || dy != 0) {
            // The stub scrolls with the View's own scroll offset, while the library moves its
            // children and leaves scrollTo unsupported; item views here keep their laid-out
            // positions.
            scrollTo(toX, toY);
            for (OnScrollListener listener : new ArrayList<>(p0)) {
                listener.b(this, dx, dy);
            }
        }
    }

    @Override
    public int computeHorizontalScrollRange() {
        return t != null && t.scrollsHorizontally() ? Math.max(contentWidth, getWidth()) : 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return t != null && !t.scrollsHorizontally() ? Math.max(contentHeight, getHeight()) : 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return getScrollY();
    }

    void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnScrollListener listener : new ArrayList<>(p0)) {
                listener.a(this, state);
            }
        }
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        if (smoothAnimator != null) {
            smoothAnimator.cancel();
            smoothAnimator = null;
        }
        setScrollState(0);
    }

    /** Scrolls by the distance over the duration, settling at the end. */
    void smoothScrollBy(final int dx, final int dy, int duration) {
        stopScrolling();
        setScrollState(2);
        smoothAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(duration, 0));
        smoothAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int doneX;
            int doneY;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int x = Math.round(dx * fraction);
                int y = Math.round(dy * fraction);
                scrollBy(x - doneX, y - doneY);
                doneX = x;
                doneY = y;
                if (fraction >= 1f) {
                    smoothAnimator = null;
                    setScrollState(0);
                }
            }
        });
        smoothAnimator.start();
    }

    private boolean canScroll(boolean horizontal) {
        return t != null && (horizontal ? t.e() : t.f());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            if (scrollState == 2) {
                stopScrolling();
                setScrollState(1);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - lastX);
            float dy = Math.abs(event.getY() - lastY);
            if ((canScroll(true) && dx > touchSlop && dx > dy) || (canScroll(false) && dy > touchSlop && dy > dx)) {
                setScrollState(1);
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return scrollState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll(true) && !canScroll(false)) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setScrollState(1);
                scrollBy(canScroll(true) ? Math.round(lastX - event.getX()) : 0, canScroll(false) ? Math.round(lastY - event.getY()) : 0);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int vx = canScroll(true) ? -Math.round(velocityTracker.getXVelocity()) : 0;
                int vy = canScroll(false) ? -Math.round(velocityTracker.getYVelocity()) : 0;
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && (vx != 0 || vy != 0)) {
                    setScrollState(2);
                    scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, Math.max(0, computeHorizontalScrollRange() - getWidth()),
                            0, Math.max(0, computeVerticalScrollRange() - getHeight()));
                    postInvalidateOnAnimation();
                } else {
                    setScrollState(0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scrollState == 2 && smoothAnimator == null) {
            if (scroller.computeScrollOffset()) {
                scrollBy(scroller.getCurrX() - getScrollX(), scroller.getCurrY() - getScrollY());
                postInvalidateOnAnimation();
            } else {
                setScrollState(0);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Without a layout manager the stub falls back to plain LayoutParams, while the library
        // throws an IllegalStateException; the same fallback appears in both generateLayoutParams
        // overloads below.
        return t != null ? t.generateLayoutParams(new ViewGroup.LayoutParams(-2, -2)) : new LayoutParams(-2, -2);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return t != null ? t.generateLayoutParams(new LayoutParams(getContext(), attrs)) : new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return t != null ? t.generateLayoutParams(params) : new LayoutParams(params);
    }

    /** Layout parameters of an item view. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Holds one item view. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Supplies and binds the item views. */
    public abstract static class Adapter {
        RecyclerView recyclerView;

        /** Item count. */
        public abstract int a();

        /** Binds the holder to the item at the position. */
        public abstract void e(ViewHolder holder, int position);

        /** Creates a holder. */
        public abstract ViewHolder f(RecyclerView parent, int viewType);

        /** The holder is recycled. */
        public void g(ViewHolder holder) {
        }

        /** The data set changed. */
        public final void d() {
            if (recyclerView != null) {
                recyclerView.dataChanged();
            }
        }
    }

    /** Item animation durations: add, remove, move and change. */
    public static class ItemAnimator {
        public long c = 120;
        public long d = 120;
        public long e = 250;
        public long f = 250;
    }

    /** Receives scroll state changes and scroll steps. */
    public abstract static class OnScrollListener {
        public void a(RecyclerView recyclerView, int newState) {
        }

        public void b(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Scrolls smoothly to a target position. */
    public abstract static class SmoothScroller {
        int targetPosition = -1;

        public void setTargetPosition(int position) {
            targetPosition = position;
        }

        public int getTargetPosition() {
            return targetPosition;
        }

        abstract void start(RecyclerView recyclerView);
    }

    /** Places the item views. */
    public abstract static class LayoutManager {
        protected RecyclerView recyclerView;

        /** Whether the items scroll along the horizontal axis. */
        protected abstract boolean scrollsHorizontally();

        /** Places every child and sets the content size with setContentSize. */
        protected abstract void layoutChildren(RecyclerView parent);

        protected static void setContentSize(RecyclerView parent, int width, int height) {
            parent.contentWidth = width;
            parent.contentHeight = height;
        }

        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof LayoutParams ? params : new LayoutParams(params);
        }

        /** Can scroll horizontally. */
        public boolean e() {
            return scrollsHorizontally();
        }

        /** Can scroll vertically. */
        public boolean f() {
            return !scrollsHorizontally();
        }

        /** Child count. */
        public int x() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        /** Requests a layout. */
        public void q0() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        /** Adapter position of an item view. */
        public static int H(View view) {
            if (view.getParent() instanceof RecyclerView) {
                for (ViewHolder holder : ((RecyclerView) view.getParent()).holders) {
                    if (holder.itemView == view) {
                        return holder.position;
                    }
                }
            }
            return -1;
        }

        /** Smooth scrolls to the position. */
        public void C0(RecyclerView recyclerView, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (recyclerView != null) {
                smoothScroller.start(recyclerView);
            }
        }

        /** First item whose view reaches into the visible area, -1 if none. */
        protected int firstVisible(int from, int to) {
            RecyclerView rv = recyclerView;
            for (int i = from; rv != null && i < Math.min(to, rv.holders.size()); i++) {
                View view = rv.holders.get(i).itemView;
                if (view.getRight() > rv.getScrollX() && view.getLeft() < rv.getScrollX() + rv.getWidth()
                        && view.getBottom() > rv.getScrollY() && view.getTop() < rv.getScrollY() + rv.getHeight()) {
                    return i;
                }
            }
            return -1;
        }
    }
}
