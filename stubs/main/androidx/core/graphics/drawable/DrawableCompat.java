// Stand-in for androidx.core's DrawableCompat: the calls the app makes, on the platform's own Drawable API.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Drawable helpers. */
public final class DrawableCompat {
    private DrawableCompat() {
    }

    /** The drawable to tint (the platform tints drawables itself, so the same one). */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
