/*
 * Receives the bitmap from a load started by LoadImageRunnable and reports through dispatchLoad
 * whether the CropView loaded. A non-null bitmap is charged against the memory budget for the
 * view's render mode; when it does not fit, the world view is warned and failure is reported. A
 * null bitmap is reported as success.
 */
package app.dataprovider;

import android.graphics.Bitmap;

import component.WorldView;
import config.ConfigHolder;
import imageload.DataOrigin;
import logging.DebugLogger;
import util.BitmapCallback;
import util.MemoryBudget;

public final class LoadImageCallback
  implements BitmapCallback
{
  public final LoadImageRunnable owner;

  public LoadImageCallback(LoadImageRunnable owner) {
    this.owner = owner;
  }

  public final void onBitmapLoaded(Bitmap bitmap, DataOrigin dataOrigin)
  {
    DebugLogger logger = ConfigHolder.getLogger();
    owner.view.getProxyId();
    owner.view.source.get("uri");
    logger.getClass();
    if (bitmap != null)
    {
      long memory;
      // Bitmaps served from the memory cache take no new memory
      if (dataOrigin.equals(DataOrigin.MEMORY_CACHE)) {
        memory = 0;
      } else {
        try {
          memory = bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
          // The fallback size is row bytes times height: 400 bytes per row and 300 rows give
          // 120000.
          memory = bitmap.getRowBytes() * bitmap.getHeight();
        }
      }
      if (!MemoryBudget.canAllocate(memory, owner.view.renderMode))
      {
        WorldView worldView = owner.view.worldView;
        if (worldView != null) {
          worldView.setMemoryWarning(true);
        }
        owner.view.dispatchLoad(false, owner.view.renderMode);
        return;
      }
    }
    owner.view.dispatchLoad(true, owner.view.renderMode);
  }
}
