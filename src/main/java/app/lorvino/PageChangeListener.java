package app.lorvino;

import android.support.v4.media.d_2;

import app.dataprovider.LayoutBase;

import app.host.AppHost;

import util.PkmSupport;

import app.unit.ProxyElement;

import com.dratazo.sdk.core.ui.manager.UnitManager;

/**
 * Holds no state of its own; every position and the scroll state are read from and written to the
 * pager.
 */
public final class PageChangeListener implements o1.b_2.h_2 {
    public final WorldPager pager;

    public PageChangeListener(WorldPager pager2) {
        this.pager = pager2;
    }

    // Page scrolled: loads the world that comes into view
    @Override
    public final void a(float f, int i) {
        // While dragging away from the current page (nonzero offset), the page coming into view is
        // the next one; e.g. current 2, i 2, f 0.4 loads the world at 3.
        if (i == this.pager.currentPosition && f != 0.0f) {
            i++;
        }
        // selectedPosition stops the same page from being looked up and loaded again on every
        // scroll frame.
        if (i != this.pager.selectedPosition) {
            this.pager.selectedPosition = i;
            String worldId = this.pager.worldIdAt(i);
            ProxyElement element = this.pager.host.unitManager.getUnit(worldId);
            if (element != null && !element.isAllocated()) {
                ((LayoutBase) element).load();
            }
        }
    }

    // Page selected
    @Override
    public final void c(int i) {
        PkmSupport.timestamp = 0;
        this.pager.currentPosition = i;
        UnitManager proxyManager = this.pager.host.unitManager;
        StringBuilder k = d_2.a("window.core.triggerEvent('");
        k.append(this.pager.worldIdAt(i));
        k.append("', 'WORLD_DISPLAYED')");
        proxyManager.evaluateScript(k.toString(), null);
        int i2 = this.pager.scrollState;
        // If already idle, the unload of the previous world and load of the current one run now
        // through b(0).
        if (i2 == 0) {
            b(i2);
        }
    }

    // Scroll state changed: once idle, unloads the previous world and loads the current one
    @Override
    public final void b(int i) {
        String worldId;
        LayoutBase layoutBase;
        LayoutBase layoutBase2;
        this.pager.scrollState = i;
        if (i == 0) {
            // pendingPosition is the world loaded at the last idle; while it is -1 nothing is
            // unloaded.
            int i2 = this.pager.pendingPosition;
            if (i2 != -1 && this.pager.currentPosition != i2) {
                worldId = this.pager.worldIdAt(i2);
                layoutBase2 = (LayoutBase) this.pager.host.unitManager.getUnit(worldId);
                if (layoutBase2 != null) {
                    if (layoutBase2.loaded) {
                        layoutBase2.unload();
                    }
                    if (layoutBase2.attached) {
                        UnitManager proxyManager = this.pager.host.unitManager;
                        StringBuilder k = d_2.a("window.core.triggerEvent('");
                        k.append(worldId);
                        k.append("', 'WORLD_UNLOADED')");
                        proxyManager.evaluateScript(k.toString(), null);
                    } else {
                        // A detached layout has its queued WORLD_LOADED task dropped, so it cannot
                        // fire for a world that was left.
                        layoutBase2.pendingTask = null;
                    }
                }
            }
            // The current page becomes the one unloaded at the next idle.
            this.pager.pendingPosition = this.pager.currentPosition;
            final String nextWorldId = this.pager.worldIdAt(this.pager.pendingPosition);
            if (nextWorldId != null && (layoutBase = (LayoutBase) this.pager.host.unitManager.getUnit(nextWorldId)) != null) {
                if (!layoutBase.loaded) {
                    layoutBase.load();
                }
                if (layoutBase.attached) {
                    UnitManager proxyManager2 = this.pager.host.unitManager;
                    StringBuilder k2 = d_2.a("window.core.triggerEvent('");
                    k2.append(nextWorldId);
                    k2.append("', 'WORLD_LOADED')");
                    proxyManager2.evaluateScript(k2.toString(), null);
                    return;
                }
                // Not attached yet, so WORLD_LOADED is stored in pendingTask instead of sent; host
                // is null after pager.clear(), hence the checks.
                layoutBase.pendingTask = new Runnable() {
                    public final void run() {
                        AppHost host = PageChangeListener.this.pager.host;
                        if (host != null) {
                            UnitManager unitManager = host.unitManager;
                            if (unitManager != null) {
                                StringBuilder k = d_2.a("window.core.triggerEvent('");
                                k.append(nextWorldId);
                                k.append("', 'WORLD_LOADED')");
                                unitManager.evaluateScript(k.toString(), null);
                            }
                        }
                    }
                };
            }
        }
    }
}
