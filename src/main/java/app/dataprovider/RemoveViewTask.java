/*
 * Removes the owner's loader view and clears the reference, so running the task a second time does
 * nothing.
 */
package app.dataprovider;

public final class RemoveViewTask implements Runnable {

  public final WebContentView view;

  @Override
  public final void run() {
    if (view.loader != null) {
      view.removeView(view.loader);
      view.loader = null;
    }
  }

  public RemoveViewTask(WebContentView view) {
    this.view = view;
  }
}
