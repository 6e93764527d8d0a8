/*
 * Starts a background image load for a CropView's current source, sized to its transform width and
 * height, at its render mode priority, with a LoadImageCallback for the result.
 */
package app.dataprovider;

import android.widget.ImageView;

import app.unit.Priority;
import util.ImageLoadTask;
import util.TaskRunner;

import java.util.Map;

public final class LoadImageRunnable
  implements Runnable
{
  public final CropView view;

  public LoadImageRunnable(CropView view) {
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    ImageView img = view.image;
    Map src = view.source;
    int fw = view.getTransformWidth();
    int fh = view.getTransformHeight();
    LoadImageCallback callback = new LoadImageCallback(this);
    Priority prio = view.renderMode;
    // With no image view nothing is loaded, and no LoadImageCallback ever reports.
    if (img != null) {
      TaskRunner.runInBackground(new ImageLoadTask(fw, fh, img, prio, callback, src));
    }
  }
}
