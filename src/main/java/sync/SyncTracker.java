package sync;

import refresh.RefreshListener;
import refresh.RefreshListenerRegistry;
import util.TaskRunner;

/** Tells the screens that listen for refreshes that a synchronization has finished. */
public final class SyncTracker {
    private static final SyncTracker INSTANCE = new SyncTracker();

    private SyncTracker() {
    }

    public static SyncTracker getInstance() {
        return INSTANCE;
    }

    public static void onSynchronized() {
        for (final RefreshListener listener : RefreshListenerRegistry.getInstance().listeners) {
            TaskRunner.runOnUiThread(listener::onRefresh);
        }
    }
}
