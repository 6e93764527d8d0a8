package config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.AppContext;

/** The app's settings, read from its resources by name (res/values/config_data.xml, colors.xml). */
public final class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();
    private static final logging.DebugLogger LOGGER = new logging.DebugLogger();

    private ConfigHolder() {
    }

    /** The shared settings holder. */
    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    /** The debug logger (it logs nothing in this build). */
    public static logging.DebugLogger getLogger() {
        return LOGGER;
    }

    /** The string setting of that name, or null when the app has none. */
    public static String getString(String key) {
        Context context = AppContext.application();
        if (context == null || key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** The colour of that name, or 0 when the app has none. */
    public static int getColor(String name) {
        Context context = AppContext.application();
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? 0 : context.getColor(id);
    }

    /** The drawable, tinted with the secondary colour when colorable; null when it can't be had. */
    public static Drawable getDrawable(int id, boolean colorable) {
        Context context = AppContext.application();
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
