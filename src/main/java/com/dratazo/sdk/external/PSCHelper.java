/*
 * Static entry point that hands out one lazily created instance of each of six helper classes,
 * covering activities, theme colors, device type, notifications, resources and threads. Each
 * accessor is synchronized, so concurrent first calls still create a single helper. The helpers
 * hold no fields and pass each call on to shared utilities such as ThemeColors, ConfigHolder,
 * Notifications and TaskRunner. Resource lookups go through the application context and return
 * false or null when that context is missing or the lookup throws.
 */
package com.dratazo.sdk.external;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.AppContext;

import helpers.MenuTinter;
import helpers.Notifications;

import config.ConfigHolder;
import util.ActivityProvider;
import util.PkmSupport;
import util.TaskRunner;

import java.util.concurrent.TimeUnit;

import app.theme.ThemeColors;

public class PSCHelper {

    public enum PSCNotificationType { Warning, Success, Notify, Error }

    public enum PSCAppearanceColor { PRIMARY, SECONDARY, ACCENT }

    /**
     * These fields are public, so they can be read or replaced directly; the accessors below
     * create a helper only while its field is null.
     */
    public static PSCActivityHelper activityHelper;
    public static PSCAppearanceHelper appearanceHelper;
    public static PSCDeviceHelper deviceHelper;
    public static PSCNotificationHelper notificationHelper;
    public static PSCResourceHelper resourceHelper;
    public static PSCThreadHelper threadHelper;


    /**
     * Synchronized on the class, so two threads making the first call at once cannot create two
     * helpers; every later call returns the stored one.
     */
    public static synchronized PSCActivityHelper ACTIVITY() {
        if (activityHelper == null) {
            activityHelper = new PSCActivityHelper();
        }
        return activityHelper;
    }

    public static synchronized PSCAppearanceHelper APPEARANCE() {
        if (appearanceHelper == null) {
            appearanceHelper = new PSCAppearanceHelper();
        }
        return appearanceHelper;
    }

    public static synchronized PSCDeviceHelper DEVICE() {
        if (deviceHelper == null) {
            deviceHelper = new PSCDeviceHelper();
        }
        return deviceHelper;
    }

    public static synchronized PSCNotificationHelper NOTIFICATION() {
        if (notificationHelper == null) {
            notificationHelper = new PSCNotificationHelper();
        }
        return notificationHelper;
    }

    public static synchronized PSCResourceHelper RESOURCE() {
        if (resourceHelper == null) {
            resourceHelper = new PSCResourceHelper();
        }
        return resourceHelper;
    }

    public static synchronized PSCThreadHelper THREAD() {
        if (threadHelper == null) {
            threadHelper = new PSCThreadHelper();
        }
        return threadHelper;
    }


    public static class PSCActivityHelper {

        public View getRootView(Activity activity) {
            if (activity != null) {
                // android.R.id.content is the frame that holds the layout set with setContentView;
                // getChildAt(0) returns that layout's root, or null when the frame has no children
                // yet.
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                if (contentView != null) {
                    return contentView.getChildAt(0);
                }
            }
            return null;
        }

        public void hideSystemUI(Activity activity) {
            ActivityProvider.hideSystemUI(activity, 0);
        }
    }

    public static class PSCAppearanceHelper {

        public void setColor(PSCAppearanceColor key, int color) {
            // Puts the value directly into the shared ThemeColors map under the enum key, so it is
            // not tied to this helper instance.
            ThemeColors.getInstance().colors.put(key, color);
        }

        public int getColor(PSCAppearanceColor key) {
            return ThemeColors.getInstance().getColor(key);
        }

        public void reset() {
            ThemeColors.getInstance().loadColors();
        }
    }

    public static class PSCDeviceHelper {

        public boolean isTablet() {
            return PkmSupport.isTablet();
        }
    }

    public static class PSCNotificationHelper {

        public void show(final Activity activity, PSCNotificationType type, String message, int duration, ViewGroup container) {
            Notifications.show(activity, type, message, duration, container, null);
        }

        public void clear(final Activity activity) {
            Notifications.clear(activity);
        }
    }

    public static class PSCResourceHelper {

        public boolean getBoolean(int id) {
            Context context = AppContext.application();
            if (context != null) {
                try {
                    // Resources.getBoolean throws for an unknown or non-boolean id; returning
                    // false both here and when the context is missing means a false result does
                    // not tell these cases apart.
                    return context.getResources().getBoolean(id);
                }
                catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        public Drawable getDrawable(int id, boolean colorable) {
            return ConfigHolder.getDrawable(id, colorable);
        }

        public Drawable getDrawable(int id) {
            return ConfigHolder.getDrawable(id, false);
        }

        public String getString(int id) {
            Context context = AppContext.application();
            if (context != null) {
                try {
                    // Same pattern as getBoolean: a missing context and an unknown id both come
                    // back as null.
                    return context.getResources().getString(id);
                }
                catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        public String getString(String key) {
            return ConfigHolder.getString(key);
        }


        public Drawable colorDrawable(Drawable drawable, int color) {
            if (drawable != null) {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource. wrap may return a different object, so
                // callers must use the returned drawable and not the argument.
                drawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(drawable, color);
            }
            return drawable;
        }

        public void colorMenu(Activity activity, Menu menu, int color) {
            MenuTinter.colorMenu(activity, menu, color);
        }
    }


    public static class PSCThreadHelper {

        public void runOnBackgroundThread(Runnable runnable) {
            if (runnable != null) {
                // A null runnable is ignored instead of being passed on.
                TaskRunner.runInBackground(runnable);
            }
        }

        public void runOnBackgroundThread(Runnable runnable, long millisDelay) {
            if (runnable != null) {
                // The delay is in milliseconds on TaskRunner's scheduler; for example, 1500
                // schedules the task about 1.5 seconds later.
                TaskRunner.scheduler.schedule(runnable, millisDelay, TimeUnit.MILLISECONDS);
            }
        }

        public void runOnUiThread(Runnable runnable) {
            if (runnable != null) {
                TaskRunner.runOnUiThread(runnable);
            }
        }

        public void runOnUiThread(Runnable runnable, long millisDelay) {
            if (runnable != null) {
                // postDelayed on the main handler queues the task for that handler's thread once
                // the delay has passed, measured in uptime milliseconds.
                TaskRunner.mainHandler.postDelayed(runnable, millisDelay);
            }
        }
    }
}
