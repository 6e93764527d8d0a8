package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import com.dratazo.viewer.application.Application;

/** What the device can do: compressed (PKM) textures, screen size and density, memory. */
public final class PkmSupport {
    /** Display density of the device (1 until the application has started). */
    public static float density = Application.instance != null
            ? Application.instance.getResources().getDisplayMetrics().density : 1f;

    /** When the user last changed page; 0 resets it. */
    public static long timestamp;

    private PkmSupport() {
    }

    /** Whether ETC1 (PKM) textures can be used: OpenGL ES 2 or later. */
    public static boolean isSupported() {
        ActivityManager manager = activityManager();
        return manager != null && manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Whether the device has memory to keep more than the visible content loaded. */
    public static boolean isEnabled() {
        ActivityManager manager = activityManager();
        return manager != null && !manager.isLowRamDevice() && manager.getMemoryClass() >= 256;
    }

    public static boolean isTablet() {
        return Application.instance != null && (Application.instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static ActivityManager activityManager() {
        return Application.instance == null ? null
                : (ActivityManager) Application.instance.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
