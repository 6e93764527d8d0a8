/*
 * Drives loading, unloading and script events for the worlds a WorldPager shows as the user pages
 * through it. While a scroll is in progress, a preloads the world coming into view, and c records
 * the newly selected page and fires WORLD_DISPLAYED. Once the scroll state is 0, b unloads the
 * world left behind and loads the current one, firing WORLD_UNLOADED and WORLD_LOADED. All
 * position and scroll state lives on the shared pager, and world ids come from its worldIdAt.
 */
package app.lorvino;

import android.support.v4.media.d_2;

import app.dataprovider.LayoutBase;

import app.host.AppHost;

import util.PkmSupport;

import app.unit.ProxyElement;

import com.dratazo.sdk.core.ui.manager.UnitManager;

public final class PageChangeListener implements o1.b_2.h_2 {
    public final WorldPager pager;

    public PageChangeListener(WorldPager pager) {
        this.pager = pager;
    }

    // Page scrolled: loads the world that comes into view
    @Override
    public final void a(float offset, int position) {
        // While dragging away from the current page (nonzero offset), the page coming into view is
        // the next one; e.g. current 2, position 2, offset 0.4 loads the world at 3.
        if (position == this.pager.currentPosition && offset != 0.0f) {
            position++;
        }
        // selectedPosition remembers the last page preloaded here, so repeated scroll callbacks
        // for the same page look its world up only once.
        if (position != this.pager.selectedPosition) {
            this.pager.selectedPosition = position;
            String worldId = this.pager.worldIdAt(position);
            ProxyElement element = this.pager.host.unitManager.getUnit(worldId);
            // Only a unit that is not yet allocated is loaded; a null unit is skipped.
            if (element != null && !element.isAllocated()) {
                ((LayoutBase) element).load();
            }
        }
    }

    // Page selected
    @Override
    public final void c(int position) {
        PkmSupport.timestamp = 0;
        this.pager.currentPosition = position;
        UnitManager unitManager = this.pager.host.unitManager;
        StringBuilder script = d_2.a("window.core.triggerEvent('");
        script.append(this.pager.worldIdAt(position));
        script.append("', 'WORLD_DISPLAYED')");
        unitManager.evaluateScript(script.toString(), null);
        // If the pager is already idle (scrollState 0) when a page is selected, b(0) runs at once
        // so the unload/load pass is not left waiting for a scroll-state change.
        int state = this.pager.scrollState;
        if (state == 0) {
            b(state);
        }
    }

    // Scroll state changed: once idle, unloads the previous world and loads the current one
    @Override
    public final void b(int state) {
        String worldId;
        LayoutBase currentLayout;
        LayoutBase previousLayout;
        this.pager.scrollState = state;
        if (state == 0) {
            int previousPosition = this.pager.pendingPosition;
            // pendingPosition is -1 before the first idle pass, so nothing is unloaded then; the
            // check also skips unloading when the pass repeats for the same page, as when settle
            // follows c.
            if (previousPosition != -1 && this.pager.currentPosition != previousPosition) {
                worldId = this.pager.worldIdAt(previousPosition);
                previousLayout = (LayoutBase) this.pager.host.unitManager.getUnit(worldId);
                if (previousLayout != null) {
                    if (previousLayout.loaded) {
                        previousLayout.unload();
                    }
                    if (previousLayout.attached) {
                        UnitManager unitManager = this.pager.host.unitManager;
                        StringBuilder script = d_2.a("window.core.triggerEvent('");
                        script.append(worldId);
                        script.append("', 'WORLD_UNLOADED')");
                        unitManager.evaluateScript(script.toString(), null);
                    } else {
                        // Drops any deferred WORLD_LOADED task an earlier pass left on this
                        // layout, so the event is not fired later for a world already left.
                        previousLayout.pendingTask = null;
                    }
                }
            }
            // The current page becomes the one the next idle pass unloads if it then finds a
            // different current page.
            this.pager.pendingPosition = this.pager.currentPosition;
            final String nextWorldId = this.pager.worldIdAt(this.pager.pendingPosition);
            if (nextWorldId != null && (currentLayout = (LayoutBase) this.pager.host.unitManager.getUnit(nextWorldId)) != null) {
                if (!currentLayout.loaded) {
                    currentLayout.load();
                }
                if (currentLayout.attached) {
                    UnitManager unitManager = this.pager.host.unitManager;
                    StringBuilder script = d_2.a("window.core.triggerEvent('");
                    script.append(nextWorldId);
                    script.append("', 'WORLD_LOADED')");
                    unitManager.evaluateScript(script.toString(), null);
                    return;
                }
                // When the layout is not attached, WORLD_LOADED is stored as pendingTask instead
                // of fired; the task rechecks host and unitManager because clear() may have nulled
                // host before it runs.
                currentLayout.pendingTask = new Runnable() {
                    public final void run() {
                        AppHost host = PageChangeListener.this.pager.host;
                        if (host != null) {
                            UnitManager unitManager = host.unitManager;
                            if (unitManager != null) {
                                StringBuilder script = d_2.a("window.core.triggerEvent('");
                                script.append(nextWorldId);
                                script.append("', 'WORLD_LOADED')");
                                unitManager.evaluateScript(script.toString(), null);
                            }
                        }
                    }
                };
            }
        }
    }
}
