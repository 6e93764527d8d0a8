package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Runs work on the main thread or on the shared background threads. */
public final class TaskRunner {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private TaskRunner() {
    }

    /** Runs the runnable now when called on the main thread, else queues it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Queues the runnable on the main thread, even when called there. */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs the runnable on a background thread. */
    public static void runInBackground(Runnable runnable) {
        scheduler.execute(runnable);
    }
}
