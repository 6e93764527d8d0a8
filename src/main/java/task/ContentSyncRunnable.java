/*
 * When run, refreshes the drawer's menu fragment, which is found on the list screen by the
 * navigation menu's view id.
 */
package task;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.viewer.activity.publications.PublicationsActivity;
import com.dratazo.viewer.activity.publications.menu.NavigationMenuFragment;

/** Brings the list screen's drawer menu up to date with the channels. */
public final class ContentSyncRunnable implements Runnable {
    private final PublicationsActivity activity;

    public ContentSyncRunnable(PublicationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the look-up returns null, the run does nothing.
        NavigationMenuFragment menu = (NavigationMenuFragment) activity.C().y(R.id.fragment_navigation_menu);
        if (menu != null) {
            menu.refresh();
        }
    }
}
