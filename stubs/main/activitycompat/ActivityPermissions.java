// Stands in for androidx.core.app.ActivityCompat's runtime-permission helpers.
package activitycompat;

import android.app.Activity;

/** Asks for runtime permissions. */
public final class ActivityPermissions {
    /** The request code of the last permission request. */
    public static int permissionRequestCode;

    private ActivityPermissions() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        permissionRequestCode = requestCode;
        activity.requestPermissions(permissions, requestCode);
    }

    /** The calls that exist from Android 6. */
    public static final class MarshmallowHelper {
        private MarshmallowHelper() {
        }

        public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }
}
