/*
 * Shows the unit's video source in a full-screen dialog player when onStop runs. The dialog's
 * dismissal stops the player and clears both references, and clear dismisses any open dialog
 * first.
 */
package component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.dataprovider.MediaControls;
import components.MediaProviderComponent;

/**
 * Full-screen video unit ("video"): once opened it plays its source in a full-screen player;
 * leaving the player or removing the unit puts the player away.
 */
public class FullVideoView extends MediaProviderComponent implements DialogInterface.OnDismissListener {
    /**
     * Non-null exactly while the player dialog is open.
     */
    public Dialog dialog = null;

    public FullVideoView(Context context) {
        super(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // An open player, or a missing or empty source, makes this a no-op, so repeated calls
        // never stack dialogs.
        if (dialog != null || source == null || source.isEmpty()) {
            return;
        }
        controls = new MediaControls(getContext());
        // The player gets this unit's manager and proxy id.
        controls.manager = manager;
        controls.proxyId = proxyId;
        controls.videoView.setVideoPath(source);
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(controls);
        dialog.setOnDismissListener(this);
        dialog.show();
        controls.play(false);
    }

    @Override
    public void clear() {
        if (dialog != null) {
            // Dismissing runs onDismiss, which stops the player before the rest of clear runs.
            dialog.dismiss();
        }
        super.clear();
    }

    @Override
    public void onDismiss(DialogInterface dismissed) {
        // Relies on controls set in onStop, because only that dialog has this listener.
        controls.stop(true, false, false);
        dialog = null;
        controls = null;
    }
}
