/*
 * Tears down a CameraMarkerDetector session on the main thread. It stops frame delivery, removes
 * and destroys the overlay and detector proxies, and can restart the shared "cameraDetector" unit.
 * It acts only while the owner's overviewAttached is true and clears that flag at the end.
 */
package app.dataprovider;

import android.graphics.Color;
import android.view.ViewGroup;

import camera.CameraDetector;

import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CloseTask implements Runnable {
   public final CameraMarkerDetector owner;

   public CloseTask(CameraMarkerDetector owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // The overviewAttached guard makes a repeated close a no-op.
      if(this.owner.overviewAttached) {
         ((UnitManager)this.owner.manager).activity.frameListeners.remove(this.owner);
         ViewGroup overview = (ViewGroup)((UnitManager)this.owner.manager).getUnit("overview");
         overview.removeView(this.owner.overlayProxy);
         overview.setBackgroundColor(Color.TRANSPARENT);
         this.owner.detectorProxy.stop();
         SceneManager manager = this.owner.manager;
         // Each proxy id is read before that proxy is destroyed and its field set to null.
         String detectorUnitId = this.owner.detectorProxy.proxyId;
         ((UnitManager)manager).unregisterUnit(detectorUnitId);
         this.owner.detectorProxy.destroy();
         this.owner.detectorProxy = null;
         SceneManager overlayManager = this.owner.manager;
         String proxyId = this.owner.overlayProxy.getProxyId();
         ((UnitManager)overlayManager).unregisterUnit(proxyId);
         this.owner.overlayProxy.onDestroy();
         this.owner.overlayProxy = null;
         if(this.owner.resetOnClose) {
            CameraDetector cameraDetector = (CameraDetector)((UnitManager)this.owner.manager).getUnit("cameraDetector");
            Map<String, ArrayList<Number>> markers = cameraDetector.markers;
            // Stopping with an empty marker map and then restoring the saved map before start
            // brings the unit back with its previous markers.
            cameraDetector.setMarkers(new HashMap<>());
            cameraDetector.stop();
            cameraDetector.setMarkers(markers);
            cameraDetector.start();
         }

         // Cleared last, so an exception part-way through leaves overviewAttached true.
         this.owner.overviewAttached = false;
      }

   }
}
