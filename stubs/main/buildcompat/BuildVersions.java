// Stands in for androidx.core.os.BuildCompat.
package buildcompat;

import android.os.Build;

/** Platform version checks. */
public final class BuildVersions {
    private BuildVersions() {
    }

    /** True on Android 13 (Tiramisu) and later. */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
