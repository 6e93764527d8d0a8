package component;

import android.content.Context;
import android.view.ViewGroup;

import app.dataprovider.SceneNode;
import app.lorvino.WorldPager;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;
import promise.LoadResult;

import java.util.Map;

/**
 * The world unit (stype TMWorld): pages through the project's worlds with a world pager once it is
 * shown. Its "freeScroll" property lets the scrolling units inside it scroll freely instead of
 * snapping page by page.
 */
public class WorldView extends SceneNode {
    public boolean freeScroll = false;
    public boolean memoryWarning = false;
    public WorldPager pager = null;

    public WorldView(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        super.createRenderer(manager, proxyId, data);
        freeScroll = Boolean.TRUE.equals(properties.get("freeScroll"));
        return null;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        PSCProjectFolderActivity activity = manager == null ? null : ((UnitManager) manager).activity;
        if (pager == null && activity != null && activity.appHost != null) {
            pager = new WorldPager(activity, activity.appHost);
            addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void clear() {
        if (pager != null) {
            pager.clear();
            removeView(pager);
            pager = null;
        }
        super.clear();
    }

    /**
     * Records that a load inside the world failed, as when memory ran short.
     */
    public void setMemoryWarning(boolean memoryWarning) {
        this.memoryWarning = memoryWarning;
    }
}
