// Stand-in for androidx.core's ViewCompat: the view helpers the code calls, on the platform's own.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
