package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread once no new task came for the delay; a newer task replaces a
 * waiting one.
 */
public final class Debouncer {
    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable waiting;

    public Debouncer(long delayMs) {
        this.delayMs = delayMs;
    }

    public synchronized void debounce(Runnable task) {
        if (waiting != null) {
            handler.removeCallbacks(waiting);
        }
        waiting = task;
        handler.postDelayed(task, delayMs);
    }
}
