package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dratazo.viewer.application.Application;

/** The activity in front and the application context, for code that has neither at hand. */
public final class ActivityProvider {
    private ActivityProvider() {
    }

    /** The activity in front, or null when no activity is showing. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity() {
        Application application = Application.instance;
        if (application != null && application.currentContext instanceof Activity) {
            return (T) application.currentContext;
        }
        return null;
    }

    /** The activity in front, or the application when none is showing. */
    public static Context getContext() {
        Activity activity = getActivity();
        return activity != null ? activity : Application.instance;
    }

    /** Hides the status and navigation bars of the activity; extra flags are added to the immersive ones. */
    public static void hideSystemUI(Activity activity, int extraFlags) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | extraFlags);
    }
}
