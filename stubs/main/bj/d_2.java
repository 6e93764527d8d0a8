// Stand-in for the promise library's deferred object: resolved once, then its done callbacks run.
package bj;

import java.util.ArrayList;
import java.util.List;

public class d_2<T> implements aj.b_2 {
    private final List<aj.c_2> callbacks = new ArrayList<>();
    private boolean resolved;
    private Object result;

    @Override
    public aj.b_2 a(aj.c_2 callback) {
        synchronized (this) {
            if (!resolved) {
                callbacks.add(callback);
                return this;
            }
        }
        callback.a(result);
        return this;
    }

    /** Resolves with the value (resolve) and runs the callbacks added so far. */
    public d_2<T> h(Object value) {
        List<aj.c_2> pending;
        synchronized (this) {
            if (resolved) {
                throw new IllegalStateException("Deferred object already finished, cannot resolve again");
            }
            resolved = true;
            result = value;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (aj.c_2 callback : pending) {
            callback.a(value);
        }
        return this;
    }
}
