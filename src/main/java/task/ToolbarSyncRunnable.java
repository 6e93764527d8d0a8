/*
 * When run, sets the list screen's toolbar background to the theme's primary colour.
 */
package task;

import android.view.View;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import theme.ThemeManager;

/** Colours the list screen's toolbar with the theme. */
public final class ToolbarSyncRunnable implements Runnable {
    private final PublicationsActivity activity;

    public ToolbarSyncRunnable(PublicationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the activity has no toolbar view, the run does nothing.
        View toolbar = activity.findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            // The colour is read again from the theme on every run, so later runs pick up colours
            // reloaded in the meantime.
            toolbar.setBackgroundColor(ThemeManager.getInstance().getColor(ThemeManager.ThemeColorRole.PRIMARY));
        }
    }
}
