/*
 * Invalidates a CropView; it is added as a frame runnable so each animation frame redraws the clip
 * and border.
 */
package app.dataprovider;

public final class InvalidateRunnable implements Runnable {
  public final CropView view;

  public InvalidateRunnable(CropView view) {
    this.view = view;
  }
  
  @Override
  public final void run() {
    view.invalidate();
  }
}
