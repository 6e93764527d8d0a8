package push;

import android.app.Activity;

/** Asks the user for a runtime permission from the folder activity (its field G). */
public final class PermissionRequester {
    public static final int REQUEST_CODE = 7101;

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /** Shows the system's request for the permission (on the main thread). */
    public void requestPermission(final String permission) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[] {permission}, REQUEST_CODE);
            }
        });
    }
}
