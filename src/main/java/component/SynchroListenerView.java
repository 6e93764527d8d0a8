package component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratazo.sdk.core.ui.manager.UnitManager;


import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.dataprovider.BaseSceneElement;
import app.unit.ProxyElement;
import sync.PlaybackSyncer;
import sync.SyncTarget;
import synchro.SynchroListener;
import synchro.SynchroManager;

/**
 * The "synchroListener" unit. It watches the progress that the observed units report through
 * their syncers; while synchronisation is on, each new value is set on the other observed units
 * that follow that property, and the script is told with a SYNCHRONIZE event.
 */
public class SynchroListenerView extends BaseSceneElement implements SynchroListener, SynchroManager, SyncTarget {
    public static final long POLL_INTERVAL = 50;

    public PlaybackSyncer syncable = null;
    /** Observed unit ids, each with the list of its followed properties (anything else: all). */
    public Map observableUnits = new HashMap();
    public boolean enabled = true;
    public boolean notifyScript = true;
    public final HashMap<String, Float> lastValues = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable poll = new Runnable() {
        @Override
        public void run() {
            collectChanges();
            // Polling ends with the folder's screen.
            Activity activity = manager == null ? null : ((UnitManager) manager).activity;
            if (!observableUnits.isEmpty() && (activity == null || !activity.isDestroyed())) {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public SynchroListenerView(Context context) {
        super(context);
    }

    @Override
    public PlaybackSyncer getSyncable() {
        if (syncable == null) {
            syncable = new PlaybackSyncer(this);
        }
        return syncable;
    }

    @Override
    public void setObservableUnits(Map observableUnits) {
        handler.removeCallbacks(poll);
        this.observableUnits = observableUnits == null ? new HashMap() : observableUnits;
        lastValues.clear();
        if (!this.observableUnits.isEmpty()) {
            handler.post(poll);
        }
    }

    /** Turns synchronisation on or off, and the SYNCHRONIZE events to the script with it. */
    @Override
    public void sendSynchronizationStatus(Boolean enabled, Boolean notify) {
        this.enabled = enabled == null || enabled;
        this.notifyScript = notify == null || notify;
    }

    /** Looks for values the observed units took since the last look and passes them on. */
    public void collectChanges() {
        for (Object id : observableUnits.keySet()) {
            ProxyElement unit = manager == null ? null : ((UnitManager) manager).getUnit((String) id);
            if (!(unit instanceof SyncTarget)) {
                continue;
            }
            for (Map.Entry<String, Float> entry : ((SyncTarget) unit).getSyncable().values.entrySet()) {
                String key = id + "/" + entry.getKey();
                if (!entry.getValue().equals(lastValues.put(key, entry.getValue())) && enabled) {
                    synchronize((String) id, entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** Sets the value on every other observed unit that follows the property, then tells the script. */
    public void synchronize(String sourceId, String property, float value) {
        Map allowed = getSyncable().synchronisableProperties;
        if (allowed != null && !allowed.isEmpty() && !allowed.containsKey(property)) {
            return;
        }
        for (Object id : observableUnits.keySet()) {
            Object followed = observableUnits.get(id);
            ProxyElement unit = ((UnitManager) manager).getUnit((String) id);
            if (id.equals(sourceId) || !(unit instanceof SyncTarget)
                    || (followed instanceof Collection && !((Collection) followed).contains(property))) {
                continue;
            }
            ((SyncTarget) unit).setPropertyValue(property, value, false);
            lastValues.put(id + "/" + property, value);
        }
        if (notifyScript) {
            String script = "window.core.triggerEvent('" + proxyId + "', 'SYNCHRONIZE', ['" + sourceId + "', '"
                    + property + "', " + value + "])";
            ((UnitManager) manager).evaluateScript(script, null);
        }
    }

    @Override
    public void setPropertyValue(String key, float percent, boolean animated) {
    }

    @Override
    public boolean syncToPlayback(boolean trigger, boolean force) {
        return false;
    }

    @Override
    public void clear() {
        handler.removeCallbacks(poll);
        super.clear();
    }
}
