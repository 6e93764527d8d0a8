package config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.e0_2;

/** The app's settings, read from its resources by name (res/values/config.xml, colors.xml). */
public final class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    private ConfigHolder() {
    }

    /** The shared settings holder. */
    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    /** The string setting of that name, or null when the app has none. */
    public static String getString(String key) {
        Context context = e0_2.b();
        if (context == null || key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** The colour of that name, or 0 when the app has none. */
    public static int getColor(String name) {
        Context context = e0_2.b();
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? 0 : context.getColor(id);
    }

    /** The drawable, tinted with the secondary colour when colorable; null when it can't be had. */
    public static Drawable getDrawable(int id, boolean colorable) {
        Context context = e0_2.b();
        if (context == null) {
            return null;
        }
        try {
            Drawable drawable = context.getDrawable(id);
            if (colorable && drawable != null) {
                drawable = drawable.mutate();
                drawable.setTint(getColor("colorSecondary"));
            }
            return drawable;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
