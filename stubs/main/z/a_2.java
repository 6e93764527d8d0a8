package z;

import android.content.Context;
import android.os.Process;

/** Stands in for the androidx context helpers. */
public final class a_2 {
    private a_2() {
    }

    /** Whether the app holds the permission (checkSelfPermission): 0 granted, -1 denied. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
