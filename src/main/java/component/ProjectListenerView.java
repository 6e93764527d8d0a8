/*
 * Reports the app's foreground state to the script. createRenderer registers the unit for activity
 * lifecycle callbacks on the application. Every activity of the app that resumes or pauses then
 * fires PROJECT_RESUMED or PROJECT_PAUSED on the unit's proxy id, not only the unit's own screen.
 * When the manager's own activity is destroyed, the unit clears itself, and clear unregisters the
 * callbacks.
 */
package component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.Map;

import components.VibrationComponent;
import promise.LoadResult;

/**
 * The "projectListener" unit: tells the script when the app's screen goes to the background
 * (PROJECT_PAUSED) and comes back (PROJECT_RESUMED). Project-wide calls such as vibrate go
 * through it.
 */
public class ProjectListenerView extends VibrationComponent implements Application.ActivityLifecycleCallbacks {

    public ProjectListenerView(Context context) {
        super(context);
    }

    @Override
    public LoadResult createRenderer(SceneManager manager, String proxyId, Map data) {
        LoadResult result = super.createRenderer(manager, proxyId, data);
        ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        return result;
    }

    @Override
    public void clear() {
        ((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        super.clear();
    }

    private void triggerEvent(String event) {
        // Does nothing while no manager is set.
        if (manager != null) {
            ((UnitManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', '" + event + "')", null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        triggerEvent("PROJECT_RESUMED");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        triggerEvent("PROJECT_PAUSED");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the end of the manager's own screen clears the unit. Other activities ending are
        // ignored.
        if (manager != null && activity == ((UnitManager) manager).activity) {
            clear();
        }
    }
}
