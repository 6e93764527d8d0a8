/*
 * Pages horizontally through worlds, each page holding a WorldFragment whose world id is resolved
 * from the host's data through viewFolderIds and worldIds. The constructor wires a
 * PageChangeListener and a WorldPagerAdapter to the pager. The listener and the pager share
 * currentPosition, selectedPosition, pendingPosition and scrollState to decide which world to
 * load, unload and announce. The adapter makes fragments on demand and, when a page is removed,
 * unloads its world and stores the fragment's saved state. d decides whether something under a
 * touch point can scroll horizontally, and clear unlinks the listener, adapter and host.
 */
package app.lorvino;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.f0_2;
import androidx.fragment.app.g0_2;
import androidx.fragment.app.l0_2;
import androidx.fragment.app.m0_2;
import androidx.fragment.app.o_2;

import i0.o0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.dataprovider.LayoutBase;
import app.dataprovider.SceneLayout;
import app.dataprovider.SceneNode;

import app.host.AppHost;

import app.scroll.ObservableHorizontalScrollView;
import app.scroll.ObservableVerticalScrollView;

import app.unit.ProxyElement;

import app.world.WorldHost;

public final class WorldPager extends o1.b_2 implements WorldHost {
    public WorldPagerAdapter adapter = null;
    /**
     * Page last reported as selected; set by the listener's c and read by getCurrentWorldId.
     */
    public int currentPosition = 0;
    public AppHost host = null;
    public PageChangeListener pageListener = null;
    /**
     * Page whose world the last idle pass loaded, -1 until the first pass; the next pass that
     * finds a different current page unloads it.
     */
    public int pendingPosition = -1;
    /**
     * Last state passed to the listener's b; 0 is the idle state that gates the load/unload pass.
     */
    public int scrollState = 0;
    /**
     * Page last preloaded while scrolling, so the listener's a loads each newly visible page once.
     */
    public int selectedPosition = -1;

    public final class WorldPagerAdapter extends m0_2 {
        public WorldPager pager;

        public WorldPagerAdapter(g0_2 fragmentManager, WorldPager pager) {
            super(fragmentManager);
            this.pager = pager;
        }

        // Number of pages
        @Override
        public final int c() {
            // The page count is the size of the viewFolderIds list in host.data.
            return ((ArrayList) WorldPager.this.host.data.get("viewFolderIds")).size();
        }

        // Makes the page's world fragment
        @Override
        public final o_2 getItem(int position) {
            // Each fragment gets its world id, this pager as WorldHost and the host's unitManager,
            // all of which WorldFragment.B needs to build a view.
            WorldFragment fragment = new WorldFragment();
            fragment.worldId = worldIdAt(position);
            fragment.worldHost = WorldPager.this;
            fragment.worldManager = WorldPager.this.host.unitManager;
            return fragment;
        }

        // Removes a page: unloads its world and keeps the fragment's saved state
        @Override
        public final void a(ViewGroup container, int position, Object object) {
            ArrayList folderIds = (ArrayList) WorldPager.this.host.data.get("viewFolderIds");
            // Same lookup as worldIdAt, done inline.
            String worldId = (String) ((ArrayList) ((Map) WorldPager.this.host.data.get("worldIds")).get(folderIds.get(position))).get(0);
            ProxyElement element = WorldPager.this.host.unitManager.getUnit(worldId);
            // Only an allocated world is unloaded, the counterpart of the listener's a, which
            // loads only unallocated ones.
            if (element != null && element.isAllocated()) {
                ((LayoutBase) element).unload();
            }
            o_2 fragment = (o_2) object;
            if (e == null) {
                f0_2 fragmentManager = c;
                e = new androidx.fragment.app.a_2(fragmentManager);
            }
            // Pads f with nulls so set(position) below stays in range; e.g. size 2 and position 4
            // add three nulls, giving size 5.
            while (this.f.size() <= position) {
                this.f.add(null);
            }
            ArrayList<o_2.f_2> savedStates = this.f;
            o_2.f_2 savedState = null;
            // State is saved only when fragment.r() holds and a bundle is produced; otherwise null
            // is stored at position.
            if (fragment.r()) {
                f0_2 fragmentManager = c;
                l0_2 stateManager = (l0_2) ((HashMap) fragmentManager.c.b).get(fragment.m);
                if (stateManager == null || !stateManager.c.equals(fragment)) {
                    fragmentManager.a0(new IllegalStateException("Fragment " + fragment + " is not currently in the FragmentManager"));
                    throw null;
                }
                if (stateManager.c.h > -1) {
                    Bundle bundle = stateManager.o();
                    if (bundle != null) {
                        savedState = new o_2.f_2(bundle);
                    }
                }
            }
            // The slot is overwritten even with null, so a page whose fragment was not saved keeps
            // no stale state from before.
            savedStates.set(position, savedState);
            g.set(position, null);
            e.h(fragment);
            if (fragment.equals(h)) {
                h = null;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return this.currentPosition;
    }

    @Override
    public String getCurrentWorldId() {
        return worldIdAt(this.currentPosition);
    }

    /**
     * Maps a page to its world: viewFolderIds gives the folder id at position, worldIds maps that
     * folder to a list, and its first entry is the world id; e.g. viewFolderIds [f1, f2] and
     * worldIds {f2: [w7]} give w7 for position 1. Returns null once host or its data is gone, as
     * after clear().
     */
    public final String worldIdAt(int position) {
        AppHost appHost = this.host;
        if (appHost == null || appHost.data == null) {
            return null;
        }
        ArrayList folderIds = (ArrayList) appHost.data.get("viewFolderIds");
        // A position outside viewFolderIds makes ArrayList.get throw IndexOutOfBoundsException.
        return (String) ((ArrayList) ((Map) this.host.data.get("worldIds")).get(folderIds.get(position))).get(0);
    }

    @Override
    public void setCurrentPosition(int position) {
        this.C = false;
        v(position, 0, false, false);
    }

    // Whether a child under the given point, or the view itself, can scroll horizontally
    @Override
    public final boolean d(int dx, int x, int y, View view, boolean checkView) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            // Children are checked from last to first, so the one drawn on top at the point is
            // asked first.
            for (int index = viewGroup.getChildCount() - 1; index >= 0; index--) {
                View childAt = viewGroup.getChildAt(index);
                // Ordinary children always take part; the four scrollable kinds below take part
                // only when both touchEnabled and interceptEnabled are true.
                boolean childTakesTouch = true;
                if (childAt instanceof ObservableHorizontalScrollView) {
                    ObservableHorizontalScrollView observableHorizontalScrollView = (ObservableHorizontalScrollView) childAt;
                    if (observableHorizontalScrollView.touchEnabled) {
                        childTakesTouch = observableHorizontalScrollView.interceptEnabled;
                    } else {
                        childTakesTouch = false;
                    }
                } else if (childAt instanceof ObservableVerticalScrollView) {
                    ObservableVerticalScrollView observableVerticalScrollView = (ObservableVerticalScrollView) childAt;
                    if (observableVerticalScrollView.touchEnabled) {
                        childTakesTouch = observableVerticalScrollView.interceptEnabled;
                    } else {
                        childTakesTouch = false;
                    }
                } else if (childAt instanceof SceneLayout.ScrollableCell) {
                    SceneLayout.ScrollableCell scrollableCell = (SceneLayout.ScrollableCell) childAt;
                    if (scrollableCell.touchEnabled) {
                        childTakesTouch = scrollableCell.interceptEnabled;
                    } else {
                        childTakesTouch = false;
                    }
                } else if (childAt instanceof SceneLayout.SceneCell) {
                    SceneLayout.SceneCell sceneCell = (SceneLayout.SceneCell) childAt;
                    if (sceneCell.touchEnabled) {
                        childTakesTouch = sceneCell.interceptEnabled;
                    } else {
                        childTakesTouch = false;
                    }
                }
                if (childTakesTouch) {
                    // The point moves into child coordinates by adding this view's scroll and
                    // subtracting the child's offset; e.g. x 50, scrollX 100 and child left 120
                    // give childX 30, which must lie within the child's width.
                    int childX = (x + scrollX) - childAt.getLeft();
                    int childY = (y + scrollY) - childAt.getTop();
                    // The recursive call passes checkView true, so it checks the child's own
                    // children and then the child itself.
                    if (childX >= 0 && childX < childAt.getRight() - childAt.getLeft() && childY >= 0 && childY < childAt.getBottom() - childAt.getTop() && d(dx, childX, childY, childAt, true)) {
                        return true;
                    }
                }
            }
        }
        // A caller passing checkView false asks only about the children, not about this view.
        if (checkView) {
            WeakHashMap<View, String> viewNames = o0_2.a;
            // Direction is -dx, so a positive dx asks whether the view can scroll left.
            if (view.canScrollHorizontally(-dx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the listener's idle pass, b(0), outside any scroll; WorldFragment calls this once the
     * first world is created.
     */
    @Override
    public final void settle() {
        PageChangeListener pageChangeListener = this.pageListener;
        if (pageChangeListener != null) {
            pageChangeListener.b(0);
        }
    }

    /**
     * Afterwards worldIdAt returns null, and any deferred WORLD_LOADED task skips its script
     * because host is null.
     */
    @Override
    public final void clear() {
        PageChangeListener pageChangeListener = this.pageListener;
        if (!(pageChangeListener == null || this.b0 == null)) {
            this.b0.remove(pageChangeListener);
        }
        WorldPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            pagerAdapter.pager = null;
        }
        this.adapter = null;
        this.pageListener = null;
        this.host = null;
    }

    public WorldPager(Context context, AppHost appHost) {
        super(context);
        // Reading the field loads SceneNode's static state
        HashMap<String, Boolean> flags = SceneNode.flags;
        setId(View.generateViewId());
        // host is set before the adapter is created and attached, so the adapter's count and
        // getItem find host.data and host.unitManager whenever they are called.
        this.host = appHost;
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        PageChangeListener pageChangeListener = new PageChangeListener(this);
        this.pageListener = pageChangeListener;
        // The listener list is created on demand, so the listener can be added even when no list
        // exists yet.
        if (this.b0 == null) {
            this.b0 = new ArrayList();
        }
        this.b0.add(pageChangeListener);
        // The context, cast to e.j_2, supplies through C() the adapter's g0_2 argument; a context
        // of any other type fails here with ClassCastException.
        WorldPagerAdapter pagerAdapter = new WorldPagerAdapter(((e.j_2) context).C(), this);
        this.adapter = pagerAdapter;
        setAdapter(pagerAdapter);
    }
}
