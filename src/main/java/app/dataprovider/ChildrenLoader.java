/*
 * Schedules loading for a scroll container's children that lie inside a given rect, at a priority
 * taken from the nesting level. load walks the container's flat_child_ids and looks each id up in
 * the unit manager. It schedules the in-rect children that are not yet allocated and combines
 * their results into one token. Past level 1 in a freely scrolling container it returns a rejected
 * token, and with nothing scheduled it returns a resolved one.
 */
package app.dataprovider;

import android.graphics.Rect;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import app.unit.Priority;
import app.unit.ProxyElement;
import config.ConfigHolder;
import deferred.DeferredToken;
import deferred.LoadGroupConfig;
import deferred.LoadGroupFactory;
import logging.DebugLogger;
import promise.LoadResult;
import promise.Loader;

import java.util.ArrayList;

public final class ChildrenLoader
  implements Loader
{
  public final ScrollContainer container;
  public final int level;
  public final Rect rect;
  
  public ChildrenLoader(ScrollContainer container, int level, Rect rect)
  {
    this.container = container;
    this.level = level;
    this.rect = rect;
  }
  
  public final DeferredToken load()
  {
    // Level 1 maps to the first Priority constant, level 2 to the second, and any level past the
    // enum's size is clamped to the last; level must be at least 1, since 0 gives index -1.
    Priority prio = Priority.values()[Math.min(level - 1, Priority.values().length - 1)];
    if ((level > 1) && (container.canScrollFreely()))
    {
      DeferredToken t1 = new DeferredToken<>();
      t1.reject(null);
      return t1;
    }
    ArrayList futures = new ArrayList<>();
    Object flatChildIds = container.data.get("flat_child_ids");
    // A missing key or a value of another type leaves futures empty, so the call falls through to
    // the already resolved token.
    if ((flatChildIds != null) && ((flatChildIds instanceof ArrayList))) {
      for (String id : (ArrayList<String>) flatChildIds)
      {
        ProxyElement child = ((UnitManager)container.manager).getUnit(id);
        // Skips missing, already allocated and out-of-rect children. Missing ids are recorded in
        // pendingOpenTargets under the container's proxyId.
        if (((child == null) || (child.isAllocated())) || (!ScrollContainer.isInRect(child, rect)))
        {
          if (child == null)
          {
            ((UnitManager)container.manager).pendingOpenTargets.put(id, container.proxyId);
          }
        } else {
          futures.add(child.schedule(prio));
        }
      }
    }
    DebugLogger logger = ConfigHolder.getLogger();
    prio.toString();
    futures.size();
    String proxyId = container.proxyId;
    logger.getClass();
    // Set on both the combined and the resolved path, but not on the early rejected one.
    container.pendingLevel = level;
    if (!futures.isEmpty())
    {
      new LoadGroupConfig();
      return LoadGroupFactory.combine((LoadResult[])futures.toArray(new LoadResult[futures.size()]));
    }
    DeferredToken t2 = new DeferredToken<>();
    t2.resolve(null);
    return t2;
  }
}
