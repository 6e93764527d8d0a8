// Stands in for androidx ActivityCompat (minified as y.a_2): the permission request.
package y;

import android.app.Activity;

/** Asks the platform for runtime permissions. */
public final class a_2 {
    private a_2() {
    }

    public static void e(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
