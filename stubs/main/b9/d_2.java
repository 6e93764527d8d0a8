// Stand-in for the Play services argument checks.
package b9;

import android.text.TextUtils;

public final class d_2 {
    private d_2() {
    }

    /** Returns the value; throws with the message when it is empty. */
    public static String l(String message, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
