/*
 * Static helpers that write debug and warning messages to the Android log, under either a fixed
 * tag or one the caller supplies.
 */
package app.logging;

import android.util.Log;

/** Static logging to the platform log. */
public final class Logger {
    private static final String TAG = "Viewer";

    /**
     * Private, so the class is never instantiated.
     */
    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
