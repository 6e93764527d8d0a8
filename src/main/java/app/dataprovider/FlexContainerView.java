/*
 * Shows a node's child SceneNodes in a scrolling RecyclerView, laid out in a single line or, when
 * "wrap" is set, through a flexbox layout manager. createRenderer reads the margins and the
 * remembered start position, then RecyclerSetupTask builds the RecyclerView, layout manager and
 * ItemAdapter on the main thread. refreshChildren filters the children, sorts them by z-index and
 * diffs them into the adapter, which moves each node into a holder frame and fires the hydrate and
 * rendererAllocated scripts. Scrolling flows both ways through the PlaybackSyncer: ScrollListener
 * reports offsets as a "scroll" percentage, and setPropertyValue turns an incoming percentage into
 * an item position.
 */
package app.dataprovider;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.dratazo.puZIBrbnb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import js.JsCode;
import promise.LoadResult;
import sync.PlaybackSyncer;
import sync.SyncTarget;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import util.PkmSupport;
import util.TaskRunner;

public class FlexContainerView extends TransformableView implements SyncTarget {

    /**
     * Static and shared by every instance. createRenderer reads it by unitId and stores 0 the
     * first time it sees an id. clear writes the saved item position under proxyId, so a position
     * survives the view being cleared and rebuilt.
     */
    public static HashMap<String, Number> sharedValues = new HashMap<String, Number>();

    /**
     * Null until RecyclerSetupTask has run, which can be after createRenderer returns when the
     * task is posted. It is null again once clear's cleaner has run.
     */
    public RecyclerView recyclerView;

    /**
     * Every child in add order, hidden ones included. RecyclerSetupTask hands this same list to
     * the adapter, but the first refreshChildren replaces the adapter's items with a filtered,
     * sorted copy.
     */
    public ArrayList<SceneNode> children = new ArrayList<>();

    public ItemAdapter adapter;
    public FlexboxScrollManager flexLayoutManager;

    /**
     * Created on first use by getSyncable. Read it through that method, since this field may still
     * be null.
     */
    public PlaybackSyncer syncable = null;

    /**
     * Margins in pixels, already scaled by density in createRenderer. f applies them around each
     * item frame, and e adds them to flexbox item sizes.
     */
    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginBottom = 0;
    public int marginTop = 0;

    /**
     * When false, the e and f checks of both FlexboxScrollManager and LinearScrollManager return
     * false.
     */
    public boolean isUserScroll = true;

    /**
     * Copies of totalScrollX and totalScrollY, set by ScrollListener after each scroll and read by
     * getSynchronizationPercent.
     */
    public int scrollY = 0;
    public int scrollX = 0;

    /**
     * Running sums of the dx and dy deltas ScrollListener receives, so they count only from the
     * moment the listener was added.
     */
    public int totalScrollX = 0;
    public int totalScrollY = 0;

    /**
     * Item position restored from sharedValues. onInit and onVisible apply it only when it is not
     * 0.
     */
    public int defaultPosition = 0;

    public SmoothScroller smoothScroller;

    public FlexContainerView(Context context) {
        super(context);
    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String unitId, Map schema) {
        // properties is read below only after the superclass call.
        super.createRenderer(manager, unitId, schema);

        // On a unit's first load an entry of 0 is stored, so later loads always find one.
        if (sharedValues.get(unitId) != null) {
            this.defaultPosition = sharedValues.get(unitId).intValue();
        } else {
            sharedValues.put(unitId, 0);
        }

        // Needs a "margin" map with numeric l, r, b and t. Each value is truncated to an int
        // before scaling, so l = 8.6 at density 2.75 gives (int)(8 * 2.75) = 22.
        Map margin = (Map) properties.get("margin");
        float factor = PkmSupport.density;

        this.marginLeft = (int) ((((Number) margin.get("l")).intValue()) * factor);
        this.marginRight = (int) ((((Number) margin.get("r")).intValue()) * factor);
        this.marginBottom = (int) ((((Number) margin.get("b")).intValue()) * factor);
        this.marginTop = (int) ((((Number) margin.get("t")).intValue()) * factor);

        RecyclerSetupTask task = new RecyclerSetupTask(this);

        // The setup creates and adds views, so it runs inline on the main thread and is posted
        // from any other thread. When it is posted, recyclerView, adapter and smoothScroller stay
        // null until it runs. This method returns null either way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            post(task);
        }
        return null;
    }

    public final boolean isHorizontal() {
        // Both "direction" and "wrap" are unboxed, so they must be present.
        int value = ((Number) properties.get("direction")).intValue();
        boolean wrap = (boolean) properties.get("wrap");

        if(wrap == true){
            // With wrap, bit 0 of direction is flipped. Direction 0 without wrap is horizontal;
            // direction 0 with wrap becomes 1 and is vertical; direction 1 with wrap becomes 0 and
            // is horizontal.
            value = value ^ 1;
        }

        return value == 0;
    }

    public final void setAnimationDuration(Number animationDuration) {
        // Seconds become milliseconds, truncated, then integer-divided by 6. For example, 0.6 s
        // gives 600 / 6 = 100 ms for c and d, and 200 ms for e and f.
        long duration = (long)(animationDuration.floatValue() * 1000) / 6;
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        itemAnimator.c = duration;
        itemAnimator.d = duration;
        itemAnimator.e = itemAnimator.f = duration * 2;

        this.refreshChildren();
    }

    public final void refreshChildren() {
        // Works on a copy, so children can change while the posted diff is pending without
        // altering the list it compares against.
        final ArrayList<SceneNode> visible = new ArrayList<SceneNode>(children);

        Iterator<SceneNode> iterator = visible.iterator();
        while (iterator.hasNext()) {
            SceneNode element = iterator.next();
            if(element.getIncludeInLayout()==false) {
                iterator.remove();
            }
        }

        // Sorts by ascending z-index. Collections.sort is stable, so children with equal z-index
        // keep their add order.
        Collections.sort(visible, new ZIndexComparator());

        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The diff is taken against whatever adapter.items holds when the task runs. items
                // is replaced before the updates are dispatched, so the adapter already reports
                // the new list.
                ItemAdapter.DiffCallback callback = adapter.new DiffCallback(adapter.items, visible);
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
                adapter.items = visible;
                result.dispatchUpdatesTo(adapter);
            }
        });
    }

    @Override
    public final boolean syncToPlayback(boolean animated, boolean safe) {
        PlaybackSyncer syncer = this.getSyncable();
        if (syncer != null) {
            // A null or empty synchronisableProperties map counts as listening to every property.
            boolean listening = syncer.synchronisableProperties == null || syncer.synchronisableProperties.isEmpty() || syncer.synchronisableProperties.containsKey("scroll");
            if (listening) {
                float targetPos = getSynchronizationPercent();
                // -1 marks content that fits inside the view, where there is no scroll to report.
                if (targetPos != -1f) {
                    if (getSyncable().sync("scroll", targetPos, animated, safe)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private float getSynchronizationPercent() {
        int scrollRange = recyclerView.computeHorizontalScrollRange();
        int scrollRangeV = recyclerView.computeVerticalScrollRange();

        // Compares the scroll range on the axis chosen by isHorizontal with the view's size on
        // that axis.
        if(this.isHorizontal() ? scrollRange <= getWidth() : scrollRangeV <= getHeight()) {
            return -1f;
        }

        int width = this.getWidth();
        int height = this.getHeight();

        float value;

        if (this.isHorizontal()) {
            // Example: range 1500, width 500 and scrollX 250 give 250 * 100 / 1000 = 25. The check
            // above keeps the divisor positive.
            value = (float)(scrollX*100) / (scrollRange-width);
        } else {
            value = (float)(scrollY*100) / (scrollRangeV-height);
        }

        return value;
    }

    /**
     * Smooth scroller whose g and h return a fixed duration, and which treats a snapPreference of
     * 1234 as a special case.
     */
    public final class SmoothScroller extends LinearSmoothScroller {
        /**
         * Default 400. g and h return it unchanged, whatever position they receive.
         */
        public int duration = 400;
        /**
         * Stored value. i() reports it as is, except 1234, which it reports as 0.
         */
        public int snapPreference = -1;

        public SmoothScroller(Context context) {
            super(context);
        }

        @Override
        public final int g(int position) {
            return this.duration;
        }

        @Override
        public final int h(int position) {
            return this.duration;
        }

        @Override
        public final int i() {
            if (this.snapPreference == 1234) {
                return 0;
            }
            return this.snapPreference;
        }

        @Override
        public final int e(int currentPosition, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 1234 aligns the center of the view with the center of the box
            if (this.snapPreference == 1234) {
                // Example: a view spanning 100..300 has its middle at 200 and a box spanning
                // 0..600 has its middle at 300, so the offset returned is 300 - 200 = 100. The
                // snapPreference argument is ignored here; only the field decides.
                int middleViewBefore = (viewEnd - currentPosition) / 2 + currentPosition;
                int middleBoxBefore = (boxEnd - boxStart) / 2 + boxStart;
                int diff = middleBoxBefore - middleViewBefore;
                return diff;
            }
            return super.e(currentPosition, viewEnd, boxStart, boxEnd, snapPreference);
        }
    }

    /**
     * Adapter over a list of SceneNodes. Each holder's view has a FrameLayout at child 0, added in
     * f, and e moves the bound node into it.
     */
    public final class ItemAdapter extends RecyclerView.Adapter {
        public ArrayList<SceneNode> items;
        public ItemAdapter(ArrayList<SceneNode> items) {
            this.items = items;
        }

        /**
         * Binds the node at position: sizes the holder for flexbox, moves the node into the
         * holder's frame, and runs its hydrate and rendererAllocated scripts.
         */
        @Override
        public final void e(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder)holder;

            final SceneNode view = this.items.get(position);
            itemHolder.item = view;

            ViewGroup.LayoutParams params = itemHolder.itemView.getLayoutParams();

            if(params instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams)params;
                // m is set to 0, and width and height become the node's current size plus margins.
                // A 200x100 node with 22-pixel margins on every side gives 244x144.
                layoutParams.m = 0;
                layoutParams.width = view.getCurrentWidth() + marginLeft + marginRight;
                layoutParams.height = view.getCurrentHeight() + marginTop + marginBottom;
                itemHolder.itemView.setLayoutParams(layoutParams);
            }

            // A view can have only one parent, so the node is first detached from wherever it
            // sits, which may be another holder's frame.
            ViewParent parent = itemHolder.item.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)parent;
                group.removeView(itemHolder.item);
            }

            ViewGroup frame = (ViewGroup)((ViewGroup) itemHolder.itemView).getChildAt(0);
            frame.addView(itemHolder.item);

            // Script that calls rendererAllocated on this container with the bound item's proxy
            // id.
            final String callback = JsCode.concat(new StringBuilder().append("window.core.triggerFunction('")
                    .append(proxyId).append("', 'rendererAllocated', ['"), itemHolder.item.proxyId, "'])");

            // Hydration runs once per node, because hydrated is set after the script. The
            // rendererAllocated script is passed into the hydrate call as an argument instead of
            // being run here.
            if (itemHolder.item.needsHydration && !itemHolder.item.hydrated) {
                SceneNode item = itemHolder.item;
                SceneManager itemManager = item.manager;
                String hydrateScript = android.support.v4.media.d_2.a("window.core.triggerFunction('").append(item.proxyId)
                        .append("', 'hydrate', undefined, ").append(JsCode.build(callback)).append(")").toString();
                ((UnitManager) itemManager).evaluateScript(hydrateScript, null);
                item.hydrated = Boolean.TRUE;
            }

            // Only unloaded nodes are allocated. A node that needs hydration never has the
            // callback evaluated here, even when it is already hydrated.
            if (itemHolder.item.loaded == false) {
                itemHolder.item.allocate();
                if (itemHolder.item.needsHydration == false) {
                    ((UnitManager) manager).evaluateScript(callback, null);
                }
            }
        }

        /**
         * Creates a holder view. Without wrap, the cross-axis size is MATCH_PARENT, so each item
         * fills the container's breadth.
         */
        @Override
        public final RecyclerView.ViewHolder f(RecyclerView parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.viewholder_layout, parent, false);

            boolean wrap = (boolean) properties.get("wrap");
            if(wrap==false){
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if(isHorizontal()){
                    params.height  = ViewGroup.LayoutParams.MATCH_PARENT;
                }else{
                    params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(params);
            }

            // The inner frame wraps its content, carries the margins and is centred across the
            // scroll axis. e and g reach it as child 0.
            FrameLayout itemFrame = new FrameLayout(view.getContext());
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            itemParams.gravity = isHorizontal() ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL;
            itemFrame.setLayoutParams(itemParams);

            // Assumes the inflated root is a ViewGroup.
            ViewGroup frame = (ViewGroup) view;
            frame.addView(itemFrame);

            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        /**
         * Releases a holder. The node is deallocated only if it is loaded and its parent is null
         * or still this frame, so a node that e has already moved into another holder stays
         * allocated.
         */
        @Override
        public final void g(RecyclerView.ViewHolder holder) {
            ItemHolder itemHolder = (ItemHolder)holder;

            ViewGroup frame = (ViewGroup) ((ViewGroup) itemHolder.itemView).getChildAt(0);
            if (itemHolder.item != null) {
                if (itemHolder.item.loaded) {
                    ViewParent parent = itemHolder.item.getParent();
                    if (parent == null || parent == frame) {
                        itemHolder.item.deallocate();
                    }
                }
            }

            // The frame is emptied and the holder unbound even when the node was not deallocated.
            frame.removeAllViews();
            itemHolder.item = null;
        }

        @Override
        public final int a() {
            return this.items.size();
        }

        /**
         * item is null while the holder is unbound.
         */
        public final class ItemHolder extends RecyclerView.ViewHolder {
            public SceneNode item = null;

            public ItemHolder(View view) {
                super(view);
            }
        }

        /**
         * a and b both report a match when the proxy ids at the two positions are equal. c gives
         * the new size and d the old size, each 0 for a null list.
         */
        public final class DiffCallback extends DiffUtil.Callback {

            public ArrayList<SceneNode> oldItems;
            public ArrayList<SceneNode> newItems;

            public DiffCallback(ArrayList<SceneNode> oldItems, ArrayList<SceneNode> newItems) {
                this.oldItems = oldItems;
                this.newItems = newItems;
            }

            @Override
            public final boolean a(int oldItemPosition, int newItemPosition) {
                return this.oldItems.get(oldItemPosition).getProxyId().equals(this.newItems.get(newItemPosition).getProxyId());
            }

            @Override
            public final boolean b(int oldItemPosition, int newItemPosition) {
                return this.oldItems.get(oldItemPosition).getProxyId().equals(this.newItems.get(newItemPosition).getProxyId());
            }

            @Override
            public final int c() {
                return this.newItems == null ? 0 : this.newItems.size();
            }

            @Override
            public final int d() {
                return this.oldItems == null ? 0 : this.oldItems.size();
            }
        }
    }

    @Override
    public final void deallocate() {
        super.deallocate();
    }


    /**
     * Allocates, re-diffs the children, then posts adapter.d() through TaskRunner. adapter must be
     * non-null, so RecyclerSetupTask has to have run first.
     */
    @Override
    public final void allocate() {
        super.allocate();
        this.refreshChildren();

        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                adapter.d();
            }
        });
    }

    /**
     * Turns a percentage on the "scroll" property into an item position. Any other name leaves the
     * target at -1, and nothing moves.
     */
    @Override
    public final void setPropertyValue(String name, float valuef, boolean safe) {
        // Flagged as an external change before scrolling. ScrollListener clears the flag when the
        // scroll state returns to 0.
        this.getSyncable().externalChange = true;

        Number value = Float.valueOf(valuef);

        int targetPosition = -1;

        if (name.equals("scroll")) {
            int scrollRange = recyclerView.computeHorizontalScrollRange();
            int scrollRangeY = recyclerView.computeVerticalScrollRange();

            int viewW;
            if (this.isHorizontal() == false) {
                viewW = transform == null ? ((Number)((Map)properties.get("constraint")).get("height")).intValue() : ((Number)transform.get("height")).intValue();
            } else {
                viewW = transform == null ? ((Number)((Map)properties.get("constraint")).get("width")).intValue() : ((Number)transform.get("width")).intValue();
            }

            // The target is that percentage of the last index, rounded: 11 items at 25 give
            // round(10 * 25 / 100) = round(2.5) = 3. With no items, a value of 100 gives -1, which
            // is ignored.
            int targetX = (int)Math.round((adapter.a()-1) * value.floatValue() / 100f);
            targetPosition = targetX;
        }

        if (targetPosition != -1) {
            // Unloaded views and safe requests go straight to b0. Otherwise the request goes
            // through the layout manager's C0, and it is logged and dropped when no layout manager
            // is set.
            if (this.loaded == false || safe == true) {
                this.recyclerView.b0(targetPosition);
            } else {
                RecyclerView rv = this.recyclerView;
                if (rv.E) {
                    return;
                }
                RecyclerView.LayoutManager lm = rv.t;
                if (lm == null) {
                    Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                    return;
                }
                lm.C0(rv, targetPosition);
            }
        }
    }

    /**
     * The requested position is dropped, not stored, when the view is unloaded or has no
     * recyclerView. The parameter shadows the field.
     */
    public void setDefaultPosition(int defaultPosition) {
        if (loaded && recyclerView != null) {
            this.recyclerView.b0(defaultPosition);
        }
    }

    @Override
    public final void onVisible() {
        super.onVisible();
        // A remembered position of 0 is never applied.
        if (this.defaultPosition != 0) {
            setDefaultPosition(this.defaultPosition);
        }
    }

    @Override
    public final void onInit() {
        if (this.defaultPosition != 0) {
            setDefaultPosition(this.defaultPosition);
        }
    }

    /**
     * Saves the scroll position, tears down the RecyclerView on the main thread, then clears and
     * drops every child.
     */
    @Override
    public final void clear() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // Without isMaintainScroll, 0 is saved, so the next createRenderer for this id starts
            // at the top. When properties exists, "isMaintainScroll" must be a non-null Boolean.
            int lastVisibleItemPosition = 0;
            if (properties != null && ((boolean) properties.get("isMaintainScroll") == true)) {
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).P0();
                } else if (layoutManager instanceof FlexboxLayoutManager) {
                    int firstVisibleItemPosition = -1;

                    FlexboxLayoutManager fbManager = (FlexboxLayoutManager) layoutManager;
                    // For flexbox, the saved position comes from the view that O0(0, x()) returns,
                    // or is -1 when it returns null.
                    View view = fbManager.O0(0, fbManager.x());
                    if (view != null) {
                        firstVisibleItemPosition = RecyclerView.LayoutManager.H(view);
                    }

                    lastVisibleItemPosition = firstVisibleItemPosition;
                }
            }

            // Keyed by proxyId, while createRenderer reads sharedValues by unitId.
            sharedValues.put(proxyId, lastVisibleItemPosition);

            // Drops the adapter, then detaches and releases the RecyclerView. It touches the view
            // tree, so it makes the same inline-or-post choice as createRenderer.
            Runnable cleaner = new Runnable() {
                @Override
                public void run() {
                    ArrayList r = recyclerView.p0;
                    if (r != null) {
                        r.clear();
                    }

                    adapter = null;
                    recyclerView.setAdapter(null);
                    removeView(recyclerView);
                    recyclerView.removeAllViews();
                    recyclerView = null;
                    flexLayoutManager = null;
                }
            };

            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                cleaner.run();
            } else {
                post(cleaner);
            }
        }

        // Each child is cleared before the list is emptied, and then the superclass deallocate
        // runs.
        for (SceneNode v : this.children) {
            v.clear();
        }
        this.children.clear();
        super.deallocate();
    }

    @Override
    public final Boolean isTouchable() {
        return Boolean.FALSE;
    }

    /**
     * True only when the node's direct parent is itself a direct child of recyclerView.
     * recyclerView must be non-null.
     */
    @Override
    public final boolean isSameAs(ProxyElement view) {
        if (view instanceof SceneNode) {
            SceneNode node = (SceneNode)view;
            ViewParent parent = node.getParent();
            int index = 0;
            while (index < recyclerView.getChildCount()) {
                if (recyclerView.getChildAt(index) == parent) {
                    return true;
                }
                ++index;
            }
        }
        return false;
    }

    /**
     * The argument is unboxed, so null throws. The layout managers read the new value at their
     * next e or f check.
     */
    public void setIsUserScroll(Boolean isUserScroll) {
        this.isUserScroll = isUserScroll;
    }

    /**
     * index is ignored and the child is appended. The adapter sees it only after refreshChildren.
     */
    @Override
    public void addChild(SceneNode child, int index) {
        children.add(child);
    }

    @Override
    public void removeChild(SceneNode child) {
        children.remove(child);
    }

    /**
     * Created on the first call and reused, so every caller shares one PlaybackSyncer.
     */
    @Override
    public PlaybackSyncer getSyncable() {
        if (syncable == null) {
            syncable = new PlaybackSyncer(this);
        }
        return syncable;
    }
}
