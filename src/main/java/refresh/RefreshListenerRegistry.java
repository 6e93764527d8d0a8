/*
 * A single, eagerly created registry whose list of refresh listeners callers add to, remove from
 * and walk directly.
 */
package refresh;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The screens that listen for refreshes. */
public final class RefreshListenerRegistry {
    private static final RefreshListenerRegistry INSTANCE = new RefreshListenerRegistry();

    /**
     * Copy-on-write: iterating sees a snapshot, so listeners can unregister during a refresh
     * without errors.
     */
    public final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    private RefreshListenerRegistry() {
    }

    public static RefreshListenerRegistry getInstance() {
        return INSTANCE;
    }
}
