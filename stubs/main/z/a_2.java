// Stands in for androidx ContextCompat (minified as z.a_2): the permission check.
package z;

import android.content.Context;
import android.os.Process;

/** Permission checks against the platform's grants. */
public final class a_2 {
    private a_2() {
    }

    /** 0 when the permission is granted to this process, -1 otherwise. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
