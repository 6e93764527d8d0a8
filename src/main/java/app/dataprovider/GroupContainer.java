/*
 * Container element that allocates its children along with itself. allocate schedules each
 * registered, unallocated, visible child and combines their load results, then hooks handlers that
 * resolve or reject its own token. Children not yet registered are recorded in the manager's
 * pendingOpenTargets, and hidden ones are flagged for later allocation. deallocate releases every
 * allocated child before itself.
 */
package app.dataprovider;

import android.content.Context;

import app.unit.ProxyElement;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import deferred.LoadGroup;
import deferred.LoadGroupConfig;
import deferred.LoadGroupFactory;
import promise.LoadResult;

import java.util.ArrayList;
import java.util.Map;

public class GroupContainer extends BaseWidgetView {

    public GroupContainer(Context context) {
        super(context);
        this.isContainer = true;
    }

    @Override
    public void deallocate() {
        Map data = this.data;
        if (data == null) {
            super.deallocate();
            return;
        }
        Object childIds = data.get("flat_child_ids");
        // Only children that report themselves allocated are released, then the superclass
        // releases this element.
        if (childIds != null && childIds instanceof ArrayList) {
            for (String childId : (ArrayList<String>) childIds) {
                ProxyElement child = ((UnitManager) this.manager).getUnit(childId);
                if (child != null && child.isAllocated()) {
                    child.deallocate();
                }
            }
        }
        super.deallocate();
    }

    /**
     * With no child loads the token resolves at once at the current render mode; otherwise it
     * settles when the combined group succeeds or fails.
     */
    public final void loadChildren(ArrayList loadResults) {
        if (!loadResults.isEmpty()) {
            new LoadGroupConfig();
            LoadGroup group = LoadGroupFactory.combine((LoadResult[]) loadResults.toArray(new LoadResult[loadResults.size()]));
            group.done(new ChildLoadSuccessHandler(this));
            group.fail(new ChildLoadFailureHandler(this));
        } else {
            dispatchLoad(true, this.renderMode);
        }
    }

    @Override
    public void allocate() {
        if (this.data == null) {
            return;
        }
        // Neither loaded nor attached: the call becomes a pending flag, which onAttach later turns
        // into a fresh allocate.
        if (!this.loaded && !this.attached) {
            this.pendingAllocation = true;
            return;
        }
        Object childIds = this.data.get("flat_child_ids");
        ArrayList loadResults = new ArrayList<>();
        if (childIds != null && childIds instanceof ArrayList) {
            for (String childId : (ArrayList<String>) childIds) {
                ProxyElement child = ((UnitManager) this.manager).getUnit(childId);
                // Hidden or already allocated children skip scheduling and fall through to the
                // checks below.
                if (child != null && !child.isAllocated() && isVisibleChild(child)) {
                    loadResults.add(child.schedule(this.renderMode));
                    continue;
                }
                // The child is not registered yet, so its parent's proxy id is stored against its
                // id for later.
                if (child == null) {
                    // Remember the parent so the child can be loaded once it is registered
                    ((UnitManager) this.manager).pendingOpenTargets.put(childId, proxyId);
                    continue;
                }
                // Hidden, unallocated children are only flagged and allocate on their own attach;
                // allocated ones are left alone.
                if (!child.isAllocated()) {
                    child.setNeedToBeAllocated(true);
                }
            }
        }
        loadChildren(loadResults);
        super.allocate();
    }

    @Override
    public boolean isVisibleChild(ProxyElement unit) {
        // Hidden children are not scheduled during allocate.
        return !unit.getHidden();
    }
}
