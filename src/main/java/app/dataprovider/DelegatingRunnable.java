/*
 * Wraps a CloseTask as a plain Runnable so that close() can post it to the main thread.
 */
package app.dataprovider;

public final class DelegatingRunnable implements Runnable {
   public final Runnable task;

   public DelegatingRunnable(CloseTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.run();
   }
}
