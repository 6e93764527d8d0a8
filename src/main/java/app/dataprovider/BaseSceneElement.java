/*
 * Base scene element that keeps a proxy's data, manager and a load token. schedule stores the
 * priority, creates a fresh token and calls allocate; allocate marks the element loaded and
 * resolves that token, and deallocate rejects a still-pending token and clears the flag. The
 * property calls forward to the children listed under "flat_child_ids", looked up through the
 * manager, while setProperty only queues property and value pairs. Allocation can be put off:
 * setNeedToBeAllocated raises a flag that onAttach consumes by allocating once. Most lifecycle
 * hooks are empty.
 */
package app.dataprovider;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.unit.Priority;
import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.SceneEventHandler;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import deferred.DeferredToken;
import deferred.LoadGroup;
import promise.LoadResult;

public class BaseSceneElement implements ProxyElement {
    public List<String> childIds;
    /**
     * Held weakly so the element does not keep the context alive; getContext returns null once it
     * is collected.
     */
    public WeakReference<Context> contextRef = null;
    /**
     * Filled by attachTo and emptied by releaseListener, keyed by the caller's key.
     */
    public HashMap<String, Runnable> eventHandlers = null;
    /**
     * Renderer data; "flat_child_ids" lists child proxy ids and "renderer" decides isReady.
     */
    public Map data = null;
    public SceneManager manager = null;
    public String proxyId = null;
    /**
     * Boxed; getHidden unboxes it, so a null value would throw there.
     */
    public Boolean hidden = Boolean.FALSE;
    public HashMap<Object, Object> extraData = null;
    public boolean autoRender = true;
    /**
     * Replaced by every schedule call and settled at most once through dispatchLoad.
     */
    public DeferredToken pendingLoad = null;
    /**
     * Priority passed to the token when allocate resolves it.
     */
    public Priority renderMode = Priority.IMMEDIATE;
    /**
     * True from onAttach until onPause.
     */
    public boolean active = false;
    public boolean loaded = false;
    /**
     * Set when allocation is put off; onAttach clears it and allocates.
     */
    public boolean pendingAllocation = false;
    /**
     * Created on the first setProperty; getRendererProperties returns null before that.
     */
    public ArrayList<HashMap<String, Object>> rendererProperties = null;

    public BaseSceneElement(Context context) {
        contextRef = new WeakReference<>(context);
        eventHandlers = new HashMap<>();
        new ArrayList<>();
        extraData = new HashMap<>();
    }

    @Override
    public final DeferredToken schedule(Priority priority) {
        // The token must exist before allocate runs, because the base allocate resolves it at
        // once; a subclass that defers allocation returns it still pending.
        this.renderMode = priority;
        this.pendingLoad = new DeferredToken<>();
        allocate();
        return this.pendingLoad;
    }

    @Override
    public void deallocate() {
        // Rejects with NORMAL, so a deallocate never triggers the manager flush done for
        // IMMEDIATE.
        dispatchLoad(false, Priority.NORMAL);
        loaded = false;
    }

    @Override
    public final void setProperty(Object value, String property) {
        if (rendererProperties == null) {
            rendererProperties = new ArrayList<>();
        }
        // Each call appends a new entry, so repeated writes of one property are all kept, in
        // order.
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("property", property);
        entry.put("value", value);
        rendererProperties.add(entry);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        // Only records the proxy context and returns no load result; subclasses build the actual
        // renderer.
        this.proxyId = proxyId;
        this.data = data;
        this.manager = manager;
        return null;
    }

    public final void dispatchLoad(boolean resolve, Priority priority) {
        LoadGroup pendingLoad = this.pendingLoad;
        // The pending check makes a second dispatch a no-op, whichever way the token was settled.
        if (pendingLoad != null && pendingLoad.isPending()) {
            if (resolve) {
                this.pendingLoad.resolve(priority);
            } else {
                this.pendingLoad.reject(priority);
                // Only an IMMEDIATE rejection asks the manager to flush pending work.
                if (priority == Priority.IMMEDIATE) {
                    ((UnitManager) manager).flushPending();
                }
            }
        }
    }

    public final Context getContext() {
        Reference contextRef = this.contextRef;
        if (contextRef != null) {
            return (Context) contextRef.get();
        }
        return null;
    }

    /**
     * Each value must be a map, and its "data" entry is stored under the same key, merged with
     * earlier extras; null or empty input replaces the extras with a new empty map.
     */
    public void loadExtraData(Map<String, Object> entries) {
        if (entries != null && entries.size() > 0) {
            for (String key : entries.keySet()) {
                this.extraData.put(key, ((Map) entries.get(key)).get("data"));
            }
        } else {
            this.extraData = new HashMap<>();
        }
    }

    @Override
    public void allocate() {
        // Loaded is set before resolving, so listeners already see isAllocated true.
        loaded = true;
        dispatchLoad(true, renderMode);
    }

    @Override
    public final void setProperties(HashMap properties) {
        Map data = this.data;
        if (data != null) {
            Object childIds = data.get("flat_child_ids");
            if (childIds instanceof ArrayList) {
                for (String childId : (ArrayList<String>) childIds) {
                    ProxyElement child = ((UnitManager) manager).getUnit(childId);
                    if (child != null) {
                        child.setProperties(properties);
                    }
                }
            }
        }
    }

    @Override
    public final void applyProperties(HashMap properties) {
        Map data = this.data;
        if (data != null) {
            Object childIds = data.get("flat_child_ids");
            if (childIds instanceof ArrayList) {
                for (String childId : (ArrayList<String>) childIds) {
                    ProxyElement child = ((UnitManager) manager).getUnit(childId);
                    if (child != null) {
                        child.applyProperties(properties);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach() {
        active = true;
        // Allocates only if a deferred allocation is still owed; the flag is cleared first so an
        // allocate that defers again can raise it anew.
        if (pendingAllocation && !loaded) {
            pendingAllocation = false;
            allocate();
        }
    }

    @Override
    public final void setAnimatingProperties(ArrayList childIds) {
        this.childIds = childIds;
    }

    @Override
    public final void attachTo(SceneEventHandler handler, String key) {
        eventHandlers.put(key, handler);
    }

    @Override
    public final void setData(Map data) {
        this.data = data;
    }

    @Override
    public final boolean isVisibleChild(ProxyElement unit) {
        // The base accepts every child; GroupContainer narrows this to children that are not
        // hidden.
        return true;
    }

    public void setAutoRender(Boolean autoRender) {
        this.autoRender = autoRender;
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void init() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void clear() {
        // Clearing is the same as deallocating.
        deallocate();
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public boolean isSameAs(ProxyElement unit) {
        // Delegates to isVisibleChild, so the result follows whichever visibility rule the
        // subclass uses.
        return isVisibleChild(unit);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public final Map getData() {
        return data;
    }

    @Override
    public final boolean getHidden() {
        return hidden;
    }

    @Override
    public final SceneManager getManager() {
        return manager;
    }

    @Override
    public final String getProxyId() {
        return proxyId;
    }

    @Override
    public final ArrayList<HashMap<String, Object>> getRendererProperties() {
        return rendererProperties;
    }

    @Override
    public final void releaseListener(String key) {
        eventHandlers.remove(key);
    }

    @Override
    public void onPause() {
        active = false;
    }

    @Override
    public final Boolean isReady() {
        Map data = this.data;
        // True only if "renderer" is present and true; a null or non-Boolean value throws on the
        // cast or unboxing.
        return data != null && data.containsKey("renderer") && (Boolean) this.data.get("renderer");
    }

    @Override
    public final void setNeedToBeAllocated(boolean needToBeAllocated) {
        pendingAllocation = needToBeAllocated;
    }

    @Override
    public final boolean isAllocated() {
        return loaded;
    }
}
