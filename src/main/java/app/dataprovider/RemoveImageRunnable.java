/*
 * Removes a CropView's image view and nulls the field, so the next loadImage builds a new one
 * through ensureImage.
 */
package app.dataprovider;

public final class RemoveImageRunnable
  implements Runnable
{
  public final CropView view;

  public RemoveImageRunnable(CropView view) {
    this.view = view;
  }

  @Override
  public final void run()
  {
    view.removeView(view.image);
    view.image = null;
  }
}
