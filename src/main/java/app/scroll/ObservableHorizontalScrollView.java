/*
 * A HorizontalScrollView that reports its scrolling to a listener and detects when a scroll burst
 * has come to rest. onScrollChanged forwards each position, and on the first change after rest it
 * marks settling and posts the checker. The checker calls settle once no touch is active and 150
 * ms passed without scrolling; settle springs the scroller back and clears the listener's
 * scrolling flags. Touch handling records the down point and hands gestures to the parent at
 * either edge or when they are mostly vertical. The listener is cast to ScrollContainer, so any
 * listener set must be one.
 */
package app.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import app.dataprovider.ScrollContainer;

public final class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * When false, onTouchEvent returns false at once and the view ignores touches.
     */
    public boolean touchEnabled = true;

    /**
     * When false, both onInterceptTouchEvent and onTouchEvent return false straight away.
     */
    public boolean interceptEnabled = true;
    public ScrollViewListener listener = null;

    public void setScrollViewListener(ScrollViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * -1 while at rest; otherwise the wall-clock ms of the latest scroll change.
     */
    public long lastScrollTime = -1;

    /**
     * Made in the constructor; used to predict fling ends and to spring back.
     */
    public OverScroller scroller = null;
    /**
     * Last position given to onOverScrolled, the start point for fling and springBack.
     */
    public int scrollX = 0;
    public int scrollY = 0;

    public boolean touching;
    /**
     * Set by the first scroll change after rest, cleared in settle.
     */
    public boolean settling;

    /**
     * Where the last down landed; moves compare against it for direction.
     */
    public float downX = 0;
    public float downY = 0;

    // Re-checks every 150 ms until no touch is active and no scroll happened for 150 ms.
    public final class SettleChecker implements Runnable
    {
        public final void run()
        {
            long currentTime = System.currentTimeMillis();

            if (!touching && currentTime - lastScrollTime > 150)
            {
                // Back to the rest marker, so the next scroll change posts a new checker.
                lastScrollTime = -1;
                settle();
            }
            else
            {
                // Example: scrolls at 0 and 100 ms; at 150 the gap is 50, so it reposts; at 300
                // the gap of 200 exceeds 150 and it settles.
                postDelayed(this, 150);
            }
        }
    }

    /** The one checker, so a new touch can take back the one that is pending. */
    public final SettleChecker settleChecker = new SettleChecker();

    public final void settle()
    {
        settling = false;
        // x is held to [0, getScrollRange()] and y to 0.
        scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
        if (listener != null)
        {
            ScrollContainer container = (ScrollContainer) listener;
            container.getSyncable().externalChange = false;
            container.userScrolling = false;
        }
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        this.scrollX = scrollX;
        this.scrollY = scrollY;

        // Only a clamped x springs the scroller back, before the base applies the move.
        if (clampedX)
        {
            scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Child width minus inner width, floored at 0, or 0 with no child: child 1200, view 400,
     * padding 20 each side gives 840.
     */
    private int getScrollRange()
    {
        int scrollRange = 0;
        if (getChildCount() > 0)
        {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getWidth() -
                (getWidth() - getPaddingLeft() - getPaddingRight()));
        }
        return scrollRange;
    }

    @Override
    public void fling(int velocityX)
    {
        // Inner viewport width and child width. Overscroll is half the viewport. Requires a
        // child at index 0.
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int right = getChildAt(0).getWidth();

        // Overscroll is half the inner width, e.g. 180 for 360.
        scroller.fling(scrollX, scrollY, velocityX, 0, 0,
            Math.max(0, right - width), 0, 0, width / 2, 0);

        if (listener != null)
        {
            int finalX = scroller.getFinalX();
            // A false answer from the listener skips the base fling; with no listener the base
            // always flings.
            if (!((ScrollContainer) listener).scrollToOffset(finalX, -1))
            {
                return;
            }
        }

        super.fling(velocityX);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate)
    {
        // False means a child asking to be shown never scrolls this view.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!interceptEnabled)
        {
            return false;
        }

        boolean intercept = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touching = true;
                if (settling)
                {
                    // A new touch while settling cancels the pending checker and settles at once.
                    removeCallbacks(settleChecker);
                    lastScrollTime = -1;
                    settle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When a child has the touch, its end only passes through here.
                touching = false;
                scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Let the parent take the gesture at either edge or when it is mostly vertical.
                if ((downX - event.getX() < 0 && getScrollX() == 0) ||
                    (downX - event.getX() > 0 && getScrollX() == getScrollRange()) ||
                    (Math.abs(downX - event.getX()) < Math.abs(downY - event.getY())))
                {
                    // Example: dragging right at scrollX 0 gives downX minus x below zero, so the
                    // parent may take the drag.
                    intercept  = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        if (touching && intercept)
            getParent().requestDisallowInterceptTouchEvent(true);

        // The base decides only while intercepting is still allowed.
        return intercept && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!touchEnabled || !interceptEnabled)
            return false;

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action)
        {
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Unlike an up, a cancel also springs back here.
                scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                break;
        }

        // A listener that is a View gets each event before the base scrolls.
        if ((listener instanceof View))
        {
            ((View) listener).onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);

        if (listener != null)
        {
            ((ScrollContainer) listener).onScrollChanged(this, x, y);
        }

        if (lastScrollTime == -1)
        {
            settling = true;
            if (listener != null)
            {
                ScrollContainer container = (ScrollContainer) listener;
                // A pending sync is dropped while a finger drives the scroll.
                if (container.pendingSync && touching)
                {
                    container.pendingSync = false;
                    container.getSyncable().externalChange = false;
                }
                container.userScrolling = touching;
            }

            // One checker per burst; later changes only move lastScrollTime forward.
            postDelayed(settleChecker, 150);
        }

        lastScrollTime = System.currentTimeMillis();
    }

    public void requestChildFocus(View child, View focused)
    {
        // The direct child stands in for the focused view.
        super.requestChildFocus(child, child);
    }

    public ObservableHorizontalScrollView(Context context)
    {
        super(context);
        scroller = new OverScroller(getContext());
    }
}
