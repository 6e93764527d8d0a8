// Stand-in for the Play services task: a result that arrives later. Completion listeners run on the
// main thread, as with the library.
package v6;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class i_2<T> {
    private final List<d_2<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception error;

    /** Adds a completion listener (addOnCompleteListener). */
    public i_2<T> c(d_2<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        notify(listener);
        return this;
    }

    /** Whether the task completed with a result (isSuccessful). */
    public synchronized boolean m() {
        return complete && error == null;
    }

    /** The result (getResult); throws when the task has not completed or failed. */
    public synchronized T i() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (error != null) {
            throw new RuntimeException(error);
        }
        return result;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(T value, Exception exception) {
        List<d_2<T>> pending;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            error = exception;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (d_2<T> listener : pending) {
            notify(listener);
        }
    }

    private void notify(final d_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.c(i_2.this);
            }
        });
    }
}
