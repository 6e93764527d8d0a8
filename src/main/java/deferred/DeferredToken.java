/*
 * A one-shot result holder that its owner settles with resolve or reject. While it is pending,
 * done and fail store listeners; once it has settled, they run at once, but only for the matching
 * outcome. State, value and both listener lists are guarded by the token's own lock, and listeners
 * are always invoked after that lock is released.
 */
package deferred;

import java.util.ArrayList;
import java.util.List;

import promise.Consumer;
import promise.FailureListener;

/**
 * A load token settled by its owner. Listeners added after it settled are called at once; a
 * token settles only once.
 */
public class DeferredToken<T> implements LoadGroup {
    /**
     * A token moves from PENDING to RESOLVED or REJECTED once and never moves back.
     */
    private static final int PENDING = 0, RESOLVED = 1, REJECTED = 2;

    private int state = PENDING;
    /**
     * Holds the result after resolve or the reason after reject; it is written once, under the
     * lock, and never changed after that.
     */
    private Object value;
    private final List<Consumer> doneListeners = new ArrayList<>();
    private final List<FailureListener> failListeners = new ArrayList<>();

    public final synchronized boolean isPending() {
        return state == PENDING;
    }

    public final void resolve(Object result) {
        List<Consumer> listeners;
        synchronized (this) {
            if (state != PENDING) {
                return;
            }
            state = RESOLVED;
            value = result;
            // Listeners are copied and both lists cleared under the lock, then called outside it,
            // so no listener runs while this lock is held; on resolve the fail listeners are
            // dropped unrun, and on reject the done listeners are.
            listeners = new ArrayList<>(doneListeners);
            doneListeners.clear();
            failListeners.clear();
        }
        for (Consumer listener : listeners) {
            listener.accept(result);
        }
    }

    public final void reject(Object reason) {
        List<FailureListener> listeners;
        synchronized (this) {
            if (state != PENDING) {
                return;
            }
            state = REJECTED;
            value = reason;
            listeners = new ArrayList<>(failListeners);
            doneListeners.clear();
            failListeners.clear();
        }
        for (FailureListener listener : listeners) {
            listener.onFailure(reason);
        }
    }

    @Override
    public final LoadGroup done(Consumer consumer) {
        boolean now;
        synchronized (this) {
            // On a rejected token the consumer is neither stored nor called; on a pending one it
            // waits for resolve.
            now = state == RESOLVED;
            if (state == PENDING) {
                doneListeners.add(consumer);
            }
        }
        if (now) {
            consumer.accept(value);
        }
        return this;
    }

    @Override
    public final LoadGroup fail(FailureListener listener) {
        boolean now;
        synchronized (this) {
            now = state == REJECTED;
            if (state == PENDING) {
                failListeners.add(listener);
            }
        }
        if (now) {
            listener.onFailure(value);
        }
        return this;
    }
}
