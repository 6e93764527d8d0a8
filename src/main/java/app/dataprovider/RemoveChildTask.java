/*
 * Runnable that detaches a GroupContainer from its parent ViewGroup when run, so the removal can
 * be posted to a chosen thread.
 */
package app.dataprovider;

import android.view.ViewGroup;

public final class RemoveChildTask implements Runnable {
   public final GroupContainer child;
   public final ViewGroup parent;

   public RemoveChildTask(ViewGroup parent, GroupContainer child) {
      this.parent = parent;
      this.child = child;
   }

   @Override
   public final void run() {
      this.parent.removeView(this.child);
   }
}
