/*
 * A scrollable scene container that wraps one content view in a vertical scroller, a horizontal
 * scroller or both, and keeps its scroll offset in step with a syncable playback state. Scroll
 * callbacks go through onScrollChanged, which fires MARKER script events for markers the viewport
 * sweeps over, updates offsetX/offsetY, loads or frees children by visibility and reports the
 * offset as percentages. setPropertyValue works the other way, turning percentages back into
 * scroll positions. Offsets persist per proxyId in the static offsetCache, read in createRenderer
 * and written in clear. Gesture callbacks the base class does not consume bubble up to SceneNode
 * ancestors.
 */
package app.dataprovider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import animation.AnimationRunner;
import animation.OffsetAnimation;
import promise.FailureListener;
import promise.LoadResult;
import promise.Consumer;
import config.ConfigHolder;
import util.PkmSupport;
import deferred.LoadGroup;
import app.loading.LoadGroupChain;
import deferred.LoadGroupConfig;
import app.scroll.ObservableHorizontalScrollView;
import app.scroll.ObservableVerticalScrollView;
import app.scroll.ScrollViewListener;
import app.unit.Priority;
import app.unit.ProxyElement;
import component.WorldView;
import com.dratazo.sdk.core.ui.manager.SceneEventHandler;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ScrollContainer extends ScrollViewBase implements ScrollViewListener {
    /**
     * Shared by all instances: each proxyId maps to a two-element [x, y] list. createRenderer
     * seeds it with [0, 0] and clear rewrites it, so a recreated renderer for the same proxy
     * resumes its offset.
     */
    public static HashMap<String, ArrayList> offsetCache = new HashMap<>();
    public ObservableVerticalScrollView verticalScroll = null;
    public ObservableHorizontalScrollView horizontalScroll = null;
    public SizeLimitedView content = null;
    /**
     * Name of the marker whose MARKER event fired last. It stops the same marker from firing again
     * while the offset rests on it.
     */
    public String lastMarker = null;
    public boolean animated = true;
    /**
     * When false, onScrollChanged asks syncToPlayback to animate its sync.
     */
    public boolean userScrolling = false;
    public boolean pendingSync = false;
    /**
     * [width, height] of the scrollable content. getVisibleRect and setPropertyValue read both
     * entries, so it must be set before they run.
     */
    public ArrayList<Number> contentSize = null;
    /**
     * Current scroll position in content pixels, taken from scroll callbacks or set through
     * setDefaultContentOffset.
     */
    public int offsetY = 0, offsetX = 0;
    /**
     * Set by findSnapPosition when its last call on that axis picked a snap marker; scrollToOffset
     * reads them before it recomputes them.
     */
    public boolean scrolledX = false, scrolledY = false;
    public WorldView worldView = null;
    /**
     * Each entry is a [name, [x, y]] pair built by setMarkers. The three lists hold the same
     * pairs, sorted by x, by y, and by x then y.
     */
    public ArrayList markersByX = new ArrayList();
    public ArrayList markersByY = new ArrayList();
    public ArrayList markersByScroll = new ArrayList();
    /**
     * Maps the axis key "x" or "y" to a list of [name, map] entries whose map holds the position
     * under "data" as [x, y]. While this is null, scrollToOffset does nothing.
     */
    public Map snapMarkers = null;
    /**
     * Factor by which the visible rectangle is widened when the world view does not allow free
     * scrolling; it is 4 when PkmSupport is enabled.
     */
    public int snapMode = 1;
    public int pendingLevel = 0;

    /**
     * Bit 1 of flags suppresses the vertical scroller and bit 2 the horizontal one. The hierarchy
     * is built on the main thread, either directly or via post, so until that runs content and the
     * scrollers are null; attachTo and releaseListener check for this.
     */
    public ScrollContainer(Context c, int flags) {
        super(c);

        if (PkmSupport.isEnabled()) {
            snapMode = 4;
        }

        Runnable function = new Runnable() {
            @Override
            public final void run() {
                if ((flags & 1) == 0) {
                    // Creating vertical scroll
                    verticalScroll = new ObservableVerticalScrollView(getContext());
                    verticalScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    verticalScroll.setScrollBarSize(3);
                    verticalScroll.setScrollViewListener(ScrollContainer.this);
                    verticalScroll.setFillViewport(true);
                    verticalScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                if ((flags & 2) == 0) {
                    // Creating horizontal scroll
                    horizontalScroll = new ObservableHorizontalScrollView(getContext());
                    horizontalScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    horizontalScroll.setScrollBarSize(3);
                    horizontalScroll.setScrollViewListener(ScrollContainer.this);
                    horizontalScroll.setFillViewport(true);
                    horizontalScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Creating common view
                content = new SizeLimitedView(c);

                // View hierarchy
                if (verticalScroll != null) {
                    // super.addView is required here because this class's own addView forwards
                    // into content.
                    ScrollContainer.super.addView(verticalScroll, -1);
                } else {
                    ScrollContainer.super.addView(horizontalScroll, -1);
                }

                // With both scrollers, the horizontal one nests inside the vertical one and holds
                // content, so content scrolls on both axes.
                if (horizontalScroll != null) {
                    if (verticalScroll != null) {
                        verticalScroll.addView(horizontalScroll);
                    }

                    horizontalScroll.addView(content);
                } else {
                    verticalScroll.addView(content);
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            function.run();
        } else {
            post(function);
        }
    }

    /**
     * A SceneNode child counts as visible when its bounding box overlaps visibleRect or lies
     * inside it. Any other element counts as visible unless it is hidden.
     */
    public static boolean isInRect(ProxyElement child, Rect visibleRect) {
        boolean inRect = true;
        if (child instanceof SceneNode) {
            Rect rect = ((SceneNode)child).getBoundingBox();
            inRect = Rect.intersects(visibleRect, rect) || visibleRect.contains(rect);
        } else {
            inRect = !child.getHidden();
        }

        return inRect;
    }

    @Override
    public final void addView(View child, int index) {
        content.addView(child, index);
    }

    @Override
    public final void attachTo(SceneEventHandler listener, String eventName) {
        if (content != null) {
            content.attachTo(listener, eventName);
        }
    }

    @Override
    public final void updateVisibility() {
        // Passes schedulable as false, so this only frees children that left the visible rectangle
        // and never schedules new ones.
        updateChildVisibility(false, true);
    }

    @Override
    public final boolean syncToPlayback(boolean animated, boolean force) {
        boolean changed = false;
        if (contentSize != null && contentSize.size() > 0) {
            int cw = contentSize.get(0).intValue(), ch = contentSize.get(1).intValue();
            int vw = getWidth(), vh = getHeight();

            if (cw - vw > 0) {
                if (getSyncable().sync("x", (float) (offsetX * 100) / (float) (cw - vw), animated, force)) {
                    changed = true;
                }
            }

            if (ch - vh > 0) {
                if (getSyncable().sync("y", (float) (offsetY * 100) / (float) (ch - vh), animated, force)) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    @Override
    public final void refreshOffsets() {
        // After this layout pass, once the scrollers know their content's size.
        post(this::applyDefaultOffset);
    }

    @Override
    public final void deallocate() {
        super.deallocate();

        // Clearing it lets the current marker fire again after reallocation.
        lastMarker = null;
    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        super.createRenderer(manager, proxyId, data);

        content.createRenderer(manager, proxyId, data);

        // Reuses the offset stored for this proxy. The first time, it stores a [0, 0] entry that
        // clear later overwrites.
        if (offsetCache.get(proxyId) != null) {
            offsetX = ((Number) offsetCache.get(proxyId).get(0)).intValue();
            offsetY = ((Number) offsetCache.get(proxyId).get(1)).intValue();
        } else {
            ArrayList offset = new ArrayList();
            offset.add(0);
            offset.add(0);
            offsetCache.put(proxyId, offset);
        }

        if (data.get("contentSize") != null) {
            setContentSize((ArrayList) data.get("contentSize"));
        }

        // worldView stays null unless the world view is a WorldView, and then canScrollFreely is
        // true.
        ProxyElement proxy = getWorldView();
        if (proxy != null && proxy instanceof WorldView) {
            worldView = (WorldView) proxy;
        }

        return null;
    }

    @Override
    public final void clear() {
        deallocate();

        // Store offsets in the cache
        ArrayList offset = (ArrayList) offsetCache.get(proxyId);
        // offset is null when createRenderer never ran for this proxyId, and then nothing is
        // stored.
        if (offset != null) {
            offset.set(0, offsetX);
            offset.set(1, offsetY);
        }
    }

    /**
     * The scrollers' positions at call time become the start values, so the animation runs from
     * wherever the view is then to offset's [x, y]. An axis without a scroller stays untouched.
     */
    public final OffsetAnimation createOffsetAnimation(ArrayList offset) {
        final int startX = (horizontalScroll != null) ? horizontalScroll.getScrollX() : 0;
        final int endX = (horizontalScroll != null) ? ((Number) offset.get(0)).intValue() : 0;
        final boolean horizontalEnabled = horizontalScroll != null;

        final int startY = (verticalScroll != null) ? verticalScroll.getScrollY() : 0;
        final int endY = (verticalScroll != null) ? ((Number) offset.get(1)).intValue() : 0;
        final boolean verticalEnabled = verticalScroll != null;

        OffsetAnimation animator = new OffsetAnimation(this, "animateDefaultContentOffset");
        animator.steps.add(new OffsetAnimation.Listener() {
            @Override
            public boolean onUpdate(float value) {
                // Linear interpolation on the animator's value: start 100, end 300 and value 0.5
                // give 200.
                if (verticalEnabled) verticalScroll.setScrollY((int)(startY + (endY - startY) * value));
                if (horizontalEnabled) horizontalScroll.setScrollX((int)(startX + (endX - startX) * value));

                return false;
            }
        });

        return animator;
    }

    /**
     * Returns the viewport in content coordinates, grown around its centre by threshold. With
     * offsetX 1000, width 400 and threshold 3, left becomes 1000 - 400*2/2 = 600 and width becomes
     * 400 + 800 = 1200, giving 600..1800. A threshold of 1 or less leaves the viewport unchanged.
     */
    public final Rect getVisibleRect(int threshold) {
        float ox = (float) offsetX;
        float oy = (float) offsetY;
        float ow = (float) getCurrentWidth();
        float oh = (float) getCurrentHeight();

        if (threshold > 1) {
            ox += (-ow * (threshold - 1) / 2f);
            oy += (-oh * (threshold - 1) / 2f);
            ow += (ow * (threshold - 1));
            oh += (oh * (threshold - 1));
        }

        // The size is capped to the content size and the origin to zero. After enough growth the
        // rectangle therefore stops changing, and allocate relies on that to end its loop.
        ow = Math.min(ow, contentSize.get(0).intValue());
        oh = Math.min(oh, contentSize.get(1).intValue());
        ox = Math.max(ox, 0);
        oy = Math.max(oy, 0);

        Point topLeft = new Point((int)ox, (int)oy);
        Point topRight = new Point((int)(ox+ow), (int)oy);
        Point bottomLeft = new Point((int)ox, (int)(oy+oh));
        Point bottomRight = new Point((int)(ox+ow), (int)(oy+oh));

        // Width and height are never negative here, so this is simply the rect from (ox, oy) to
        // (ox+ow, oy+oh).
        return new Rect(Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x)),
                Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y)),
                Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x)),
                Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y)));
    }

    @Override
    public final boolean isVisibleChild(ProxyElement child) {
        // With free scrolling the bare viewport is checked; otherwise the rectangle widened by
        // snapMode is used.
        return isInRect(child, getVisibleRect(canScrollFreely() ? 1 : snapMode));
    }

    /**
     * schedulable lets unallocated children inside the rectangle be scheduled at IMMEDIATE
     * priority. cancellable lets allocated children outside it be deallocated. SceneNode children
     * are blinded while outside, regardless of either flag.
     */
    public final void updateChildVisibility(boolean schedulable, boolean cancellable) {
        Rect visibleRect = getVisibleRect(canScrollFreely() ? 1 : snapMode);

        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View view = content.getChildAt(i);

            if (view instanceof ProxyElement) {  // Avoid thirdparties views
                ProxyElement child = (ProxyElement) view;

                boolean inRect = isInRect(child, visibleRect);
                if (!child.isAllocated() && inRect && schedulable) {
                    child.schedule(Priority.IMMEDIATE);
                } else if (child.isAllocated() && !inRect && cancellable) {
                    child.deallocate();
                }

                if (view instanceof SceneNode) {
                    ((SceneNode) view).setBlinded(!inRect);
                }
            }
        }
    }

    @Override
    public final void releaseListener(String listener) {
        if (content != null) {
            content.releaseListener(listener);
        }
    }

    @Override
    public final void onDetach() {
        attached = false;
        lastMarker = null;
    }

    @Override
    public final void allocate() {
        // Without properties nothing loads. While detached, the request is only recorded in
        // pendingAllocation.
        if (properties == null) {
            return;
        }

        // Loading waits for attachment; pendingAllocation records that it was asked for.
        if (!attached) {
            pendingAllocation = true;
            return;
        }

        // Builds a chain of loaders. Level 1 covers the viewport and each later level covers the
        // viewport widened by its level number, stopping when a level's rectangle equals the
        // previous one. For 1000x1000 content and a 400x400 view at (0, 0), levels give 0..400,
        // 0..800, 0..1000, then 0..1000 again, so three loaders are chained.
        ChildrenLoader loader = new ChildrenLoader(this, 1, getVisibleRect(1));
        new LoadGroupConfig();
        LoadGroup chain = loader.load();
        int level = 1;

        while (loader != null) {
            level++;

            Rect visibleRect = getVisibleRect(level);
            if (level > 1 && visibleRect.equals(getVisibleRect(level-1))) {
                loader = null;
            } else {
                loader = new ChildrenLoader(this, level, visibleRect);
            }

            if (loader != null) {
                chain = new LoadGroupChain<>(chain, loader);
            }
        }

        // On success the load is dispatched with renderMode.
        chain.done(new Consumer() {
            @Override
            public void accept(Object element) {
                ConfigHolder.getLogger();
                dispatchLoad(true, renderMode);
            }
        });
        // On failure the world view gets a memory warning and the failed load is dispatched. The
        // priority is NORMAL when pendingLevel exceeds snapMode and IMMEDIATE otherwise.
        chain.fail(new FailureListener() {
            @Override
            public void onFailure(Object failure) {
                ConfigHolder.getLogger();

                if (worldView != null) {
                    worldView.setMemoryWarning(true);
                }

                Priority priority = Priority.IMMEDIATE;
                if (pendingLevel > snapMode) {
                    priority = Priority.NORMAL;
                }

                dispatchLoad(false, priority);
            }
        });

        // This is set as soon as the chain is wired, before either callback runs.
        loaded = true;
    }

    @Override
    public final void updateMarkers() {
        super.updateMarkers();

        // Update marker transform
        int cc = content.getChildCount();
        // Re-applies each transformable child's own stored transform.
        for (int i = 0; i < cc; i++) {
            View v = content.getChildAt(i);
            if (v instanceof TransformableView) {
                ((TransformableView) v).setTransform(((TransformableView) v).transform);
            }
        }

        // Pushes the stored offset to the scrollers before markers are compared with it.
        applyDefaultOffset();

        int size = markersByX.size();
        for (int i = 0; i < size; i++) {
            // Marker rank as a percentage computed with integer division: 3 markers give 0, 50,
            // 100, and 4 markers give 0, 33, 66, 100.
            float p = (size > 1) ? (i * 100 / (size - 1)) : 0;

            ArrayList marker = (ArrayList) markersByX.get(i);

            // A marker fires only when its [x, y] equals the current offset exactly and it is not
            // the last one fired.
            if (marker.get(0).equals(lastMarker) || offsetX != ((Number) ((ArrayList) marker.get(1)).get(0)).intValue() || offsetY != ((Number) ((ArrayList) marker.get(1)).get(1)).intValue()) {
                continue;
            }

            ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'MARKER', ['" + marker.get(0) + "'])", null);

            // Update stack position
            getSyncable().sync("markers", p, true, false);

            lastMarker = (String) marker.get(0);

            syncToPlayback(true, false);
        }
    }

    /**
     * A value of -1 on an axis keeps that scroller's current position. Returns true when nothing
     * is animated and false after starting an animation toward the snap position.
     */
    public final boolean scrollToOffset(int x, int y) {
        if (snapMarkers == null) {
            return  true;
        }

        // This is read before findSnapPosition resets the flags, so it tells whether the previous
        // call snapped.
        boolean required = scrolledX || scrolledY;
        // ascending is true when the request lies beyond the current offset on that axis.
        int tx = (x == -1) ? ((horizontalScroll != null) ? horizontalScroll.getScrollX() : 0) : findSnapPosition("x", x, (x - offsetX) > 0, 0, offsetX, getWidth());
        int ty = (y == -1) ? ((verticalScroll != null) ? verticalScroll.getScrollY() : 0) : findSnapPosition("y", y, (y - offsetY) > 0, 1, offsetY, getHeight());

        // Animate to the snap position if it differs from the requested one
        if (required || (x != -1 && x != tx) || (y != -1 && y != ty)) {
            // The duration is 0.4 ms per pixel of the larger move, so 500 px gives 200 ms. When
            // the previous call snapped, 200 ms is used instead.
            int duration = (int) Math.max((Math.abs(tx - offsetX) * 0.4), (Math.abs(ty - offsetY) * 0.4));

            ArrayList offset = new ArrayList();
            offset.add(tx);
            offset.add(ty);

            OffsetAnimation animator = createOffsetAnimation(offset);

            AnimationRunner runner = new AnimationRunner();
            runner.add(animator);

            ValueAnimator valueAnimator = runner.getValueAnimator();
            valueAnimator.setDuration((required) ? 200 : duration);
            valueAnimator.setInterpolator(new DecelerateInterpolator());

            runner.start();

            return false;
        }

        return true;
    }

    /**
     * The inverse of syncToPlayback: 50% of 2000-500 gives 750 px. Setting externalChange stops
     * setDefaultContentOffset from overwriting offsetX/offsetY, so -1 for an untouched axis never
     * lands in the offsets.
     */
    @Override
    public final void setPropertyValue(String key, float percent, boolean animated) {
        float x = -1.0F, y = -1.0F;

        getSyncable().externalChange = true;

        if (key.equals("x")) {
            int cw = contentSize.get(0).intValue();
            // The view size comes from transform when it is set, otherwise from the "constraint"
            // property.
            int vw = (transform == null) ? ((Number) ((Map) properties.get("constraint")).get("width")).intValue() : ((Number) transform.get("width")).intValue();

            x = percent * (cw - vw) / 100f;
        } else if (key.equals("y")) {
            int ch = contentSize.get(1).intValue();
            int vh = (transform == null) ? ((Number) ((Map) properties.get("constraint")).get("height")).intValue() : ((Number) transform.get("height")).intValue();

            y = percent * (ch - vh) / 100f;
        } else if (key.equals("markers")) {
            if (markersByScroll.size() > 0) {
                // Maps the percentage to a marker rank: with 5 markers, 60 percent gives
                // round(2.4) = 2. With no markers both coordinates stay -1 and neither axis moves.
                int index = Math.min(Math.max(0, Math.round(percent * (markersByScroll.size() - 1) / 100f)), markersByScroll.size() - 1);

                if (index < markersByScroll.size()) {
                    ArrayList position = (ArrayList) markersByScroll.get(index);

                    x = ((Number) ((ArrayList) position.get(1)).get(0)).floatValue();
                    y = ((Number) ((ArrayList) position.get(1)).get(1)).floatValue();
                }
            }
        }

        // When attached and not animated, the scrollers glide with smoothScrollTo. Otherwise the
        // values go through setDefaultContentOffset, which moves the scrollers only while
        // attached.
        if (attached && !animated) {
            if (horizontalScroll != null && x != -1.0F) horizontalScroll.smoothScrollTo((int) x, 0);
            if (verticalScroll != null && y != -1.0F) verticalScroll.smoothScrollTo(0, (int) y);
        } else {
            ArrayList offset = new ArrayList();
            offset.add(x);
            offset.add(y);

            setDefaultContentOffset(offset);
        }
    }

    // Returns the snap marker position to move to, or the current position when no marker applies
    public final int findSnapPosition(String key, int current, boolean ascending, int dataIndex, int oldPosition, int length) {
        // The ascending scan skips markers at or before oldPosition and stops at the first one
        // past it, which is the nearest only if the list is ordered along the axis. It snaps there
        // unless current falls short of that marker by at least length. For example, old 0, length
        // 400 and a marker at 500 snap to 500 for current 300, but not for current 50, which falls
        // 450 short. The descending scan mirrors this.
        int pos = -1;

        ArrayList markers = (ArrayList) snapMarkers.get(key);
        int size = markers.size();
        if (ascending) {
            for (int i = 0; i < size; i++) {
                int p = ((Number) ((ArrayList) ((Map) ((ArrayList) markers.get(i)).get(1)).get("data")).get(dataIndex)).intValue();
                if (p <= oldPosition) {
                    continue;
                } else if (!(current < p && p - current >= length)) {
                    pos = p;
                }

                break;
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                int p = ((Number) ((ArrayList) ((Map) ((ArrayList) markers.get(i)).get(1)).get("data")).get(dataIndex)).intValue();
                if (p >= oldPosition) {
                    continue;
                } else if (!(current > p && current - p >= length)) {
                    pos = p;
                }

                break;
            }
        }

        // Records whether this axis snapped, for the next scrollToOffset call.
        if (key.equals("x")) {
            scrolledX = (pos != -1);
        } else {
            scrolledY = (pos != -1);
        }

        if (pos != -1) {
            return pos;
        }

        return current;
    }

    /**
     * Fires the marker's event when its [x, y] lies, on both axes, inside the box spanned by
     * (oldX, oldY) and the stored offset. It then syncs "markers" to position and records the
     * marker as the last one fired.
     */
    public final void checkMarkerCrossed(ArrayList marker, int oldX, int oldY, float position) {
        if (!(((Number)((ArrayList) marker.get(1)).get(0)).intValue() >= Math.min(oldX, offsetX) && ((Number)((ArrayList) marker.get(1)).get(0)).intValue() <= Math.max(oldX, offsetX))) {
            return;
        }

        if (!(((Number)((ArrayList) marker.get(1)).get(1)).intValue() >= Math.min(oldY, offsetY) && ((Number)((ArrayList) marker.get(1)).get(1)).intValue() <= Math.max(oldY, offsetY))) {
            return;
        }

        // When called from onScrollChanged, offsetX/offsetY still hold the previous position. This
        // check therefore avoids re-firing the last marker when the scroll starts from it.
        if (marker.get(0).equals(lastMarker) && offsetX == ((Number) ((ArrayList) marker.get(1)).get(0)).intValue() && offsetY == ((Number) ((ArrayList) marker.get(1)).get(1)).intValue()) {
            return;
        }

        ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'MARKER', ['" + marker.get(0) + "'])", null);

        // Update stack position
        getSyncable().sync("markers", position, true, false);

        lastMarker = (String) marker.get(0);
    }

    /**
     * onScrollChanged calls this before updating the stored offset, so oldX/oldY carry the new
     * position and offsetX/offsetY the previous one. The axis with the larger move picks the
     * marker list. Markers are checked in the direction of travel, so lastMarker ends as the last
     * one crossed. A zero move checks nothing.
     */
    public final void fireMarkersBetween(int oldX, int oldY) {
        ArrayList markers = markersByY;
        int delta = oldY - offsetY;

        if (Math.abs(oldX - offsetX) > Math.abs(delta)) {
            markers = markersByX;
            delta = oldX - offsetX;
        }

        int size = markers.size();
        if (delta > 0) {
            for (int i = 0; i < size; i++) {
                float p = (size > 1) ? (i * 100 / (size - 1)) : 0;
                checkMarkerCrossed((ArrayList)markers.get(i), oldX, oldY, p);
            }
        } else if (delta < 0)  {
            for (int i = markers.size() - 1; i >= 0; i--) {
                float p = (size > 1) ? (i * 100 / (size - 1)) : 0;
                checkMarkerCrossed((ArrayList)markers.get(i), oldX, oldY, p);
            }
        }
    }

    @Override
    public void setMarkers(Map markers) {
        super.setMarkers(markers);

        // Turns the map into [key, value] pairs. The three lists are shallow clones that share the
        // same pairs.
        ArrayList markersCopy = new ArrayList();
        Iterator i = markers.keySet().iterator();

        while (i.hasNext()) {
            String key = (String)i.next();
            ArrayList pair = new ArrayList();
            pair.add(key);
            pair.add(markers.get(key));
            markersCopy.add(pair);
        }

        markersByX = ((ArrayList) markersCopy.clone());
        markersByY = ((ArrayList) markersCopy.clone());
        markersByScroll = ((ArrayList) markersCopy.clone());

        // Collections.sort is stable, so markers that tie keep the map's iteration order.
        Collections.sort(markersByX, new XComparator());
        Collections.sort(markersByY, new YComparator());
        Collections.sort(markersByScroll, new XYComparator());
    }

    public final Boolean canScrollFreely() {
        // Scrolling counts as free when there is no world view.
        return (worldView == null) || worldView.freeScroll;
    }

    public void setIsUserScroll(Boolean enabled) {
        if (horizontalScroll != null) {
            horizontalScroll.touchEnabled = enabled;
        }

        if (verticalScroll != null) {
            verticalScroll.touchEnabled = enabled;
        }
    }

    /**
     * Entries may be floats from setPropertyValue and are truncated by intValue, and -1 leaves
     * that axis alone. While externalChange is set, the stored offsets keep their old values.
     */
    public void setDefaultContentOffset(ArrayList offset) {
        int tx = ((Number) offset.get(0)).intValue();
        int ty = ((Number) offset.get(1)).intValue();

        if (!getSyncable().externalChange) {
            offsetX = tx;
            offsetY = ty;
        }

        if (attached) {
            if (horizontalScroll != null && tx != -1) horizontalScroll.scrollTo(tx, 0);
            if (verticalScroll != null && ty != -1) verticalScroll.scrollTo(0, ty);
        }
    }

    public final void applyDefaultOffset() {
        // At (0, 0) nothing is pushed to the scrollers.
        if (offsetY != 0 || offsetX != 0) {
            ArrayList offset = new ArrayList();
            offset.add(offsetX);
            offset.add(offsetY);
            setDefaultContentOffset(offset);
        }
    }

    /**
     * Markers are checked before the stored offset changes, because fireMarkersBetween compares
     * the new value with it. Children inside the rectangle are then scheduled, children outside
     * are freed only when scrolling is free, and the position is synced, animated unless the user
     * is scrolling.
     */
    public final void onScrollChanged(FrameLayout sender, int x, int y) {
        if (sender == horizontalScroll) {
            fireMarkersBetween(x, offsetY);
            offsetX = x;
        } else {
            fireMarkersBetween(offsetX, y);
            offsetY = y;
        }

        updateChildVisibility(true, canScrollFreely());

        syncToPlayback(!userScrolling, false);
    }

    /**
     * Pins content to exactly [width, height] through its layout params and equal minimum and
     * maximum sizes, which sets the scrollers' range. A null or empty list leaves the layout
     * unchanged.
     */
    public void setContentSize(ArrayList contentSize) {
        this.contentSize = contentSize;

        if (contentSize != null && contentSize.size() > 0) {
            int cw = this.contentSize.get(0).intValue();
            int ch = this.contentSize.get(1).intValue();

            // Force layout
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            params.width = cw;
            params.height = ch;

            content.setLayoutParams(params);
            content.setMinimumWidth(cw);
            content.setMinimumHeight(ch);
            content.setMaximumWidth(cw);
            content.setMaximumHeight(ch);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling's first event can be null, and such a fling is not handled.
        if (e1 == null || e2 == null) {
            return false;
        }

        // An unconsumed gesture walks up the parents and stops at the first SceneNode that handles
        // it. This method still returns false in that case.
        if (!super.onFling(e1, e2, velocityX, velocityY)) {
            ViewParent parent = getParent();

            while (parent != null) {
                if (parent instanceof SceneNode) {
                    if (((SceneNode) parent).onFling(e1, e2, velocityX, velocityY)) {
                        break;
                    }
                }

                parent = parent.getParent();
            }

            return false;
        }

        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Bubbles up the same way as onFling.
        if (!super.onSingleTapConfirmed(e)) {
            ViewParent parent = getParent();

            while (parent != null) {
                if (parent instanceof SceneNode) {
                    if (((SceneNode) parent).onSingleTapConfirmed(e)) {
                        break;
                    }
                }

                parent = parent.getParent();
            }

            return false;
        }

        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Bubbles up the same way as onFling.
        if (!super.onSingleTapUp(e)) {
            ViewParent parent = getParent();

            while (parent != null) {
                if (parent instanceof SceneNode) {
                    if (((SceneNode) parent).onSingleTapUp(e)) {
                        break;
                    }
                }

                parent = parent.getParent();
            }

            return false;
        }

        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Bubbles up the same way as onFling.
        if (!super.onDoubleTap(e)) {
            ViewParent parent = getParent();

            while (parent != null) {
                if (parent instanceof SceneNode) {
                    if (((SceneNode) parent).onDoubleTap(e)) {
                        break;
                    }
                }

                parent = parent.getParent();
            }

            return false;
        }

        return true;
    }

    public void setSnapMarkers(Map markers) {
        snapMarkers = markers;
    }

    @Override
    public void setUserInteraction(Boolean interaction) {
        super.setUserInteraction(interaction);

        if (horizontalScroll != null) {
            horizontalScroll.interceptEnabled = interaction;
        }

        if (verticalScroll != null) {
            verticalScroll.interceptEnabled = interaction;
        }

        content.setUserInteraction(interaction);

        // When enabled, attaches the "forceGestureDetection" listener on content on the main
        // thread, directly or by posting. When disabled, releases it.
        if (interaction) {
            // Provide forced detection to control element gestures
            if (Looper.myLooper() == Looper.getMainLooper()) {
                attachTo(null, "forceGestureDetection");
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        attachTo(null, "forceGestureDetection");
                    }
                });
            }
        } else {
            releaseListener("forceGestureDetection");
        }
    }

    public void setScrollFlags(Integer flags) {
        if (flags == null) {
            return;
        }

        // Bit 4 hides both scroll bars on each scroller. A null flags value changes nothing.
        Boolean hideBars = (flags & 4) != 0;

        if (horizontalScroll != null) {
            horizontalScroll.setVerticalScrollBarEnabled(!hideBars);
            horizontalScroll.setHorizontalScrollBarEnabled(!hideBars);
        }

        if (verticalScroll != null) {
            verticalScroll.setVerticalScrollBarEnabled(!hideBars);
            verticalScroll.setHorizontalScrollBarEnabled(!hideBars);
        }
    }
}
