/*
 * Applies the map extent for a marker and fires a MARKER script event for the owner's proxyId, but
 * only when the marker differs from the last one. Nothing happens while the map engine is null.
 */
package app.dataprovider;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import js.JsCode;

public final class TriggerMarkerTask implements Runnable {
   public final String marker;
   public final MapWidget owner;

   public TriggerMarkerTask(MapWidget owner, String marker) {
      this.owner = owner;
      this.marker = marker;
   }

   @Override
   public final void run() {
      if(this.owner.mapEngine != null) {
         this.owner.applyExtent(this.marker);
         // Example: markers A, A, B apply the extent three times but fire events only for A and
         // then B.
         if(this.owner.lastMarker == null || !this.owner.lastMarker.equals(this.marker)) {
            this.owner.lastMarker = this.marker;
            StringBuilder builder = android.support.v4.media.d_2.a("window.core.triggerEvent('");
            StringBuilder prefix = builder.append(this.owner.proxyId).append("', 'MARKER', ['");
            String script = JsCode.concat(prefix, this.marker, "'])");
            ((UnitManager)this.owner.manager).evaluateScript(script, null);
         }
      }

   }
}
