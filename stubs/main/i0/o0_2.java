// Stand-in for androidx.core.view.ViewCompat's static state (views' transition names).
package i0;

import android.view.View;

import java.util.WeakHashMap;

/**
 * View helper state.
 */
public final class o0_2 {
    /** Transition names by view. */
    public static WeakHashMap<View, String> a = new WeakHashMap<>();

    private o0_2() {
    }
}
