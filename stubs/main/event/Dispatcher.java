// Stands in for the camera library's operation executor: runs events one after another on its own
// (daemon) thread.
package event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs camera operations in order on one thread. */
public final class Dispatcher {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "camera operations");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Event pendingChange;

    public void dispatch(final Event event) {
        synchronized (this) {
            if (event.cancellable) {
                pendingChange = event;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Dispatcher.this) {
                    if (event.cancellable && pendingChange != event) {
                        return;
                    }
                }
                event.function.invoke();
            }
        });
    }
}
