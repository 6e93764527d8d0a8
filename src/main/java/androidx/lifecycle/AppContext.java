package androidx.lifecycle;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.application.Application;

/** The application context holder. */
public final class AppContext {
    private AppContext() {
    }

    /** The application. */
    public static Application application() {
        return Application.instance;
    }

    /** The application's package name. */
    public static String packageName() {
        return Application.instance.getPackageName();
    }

    /** The environment the app runs in (setting app_environment): 2 is production, else development. */
    public static int environment() {
        String environment = config.ConfigHolder.getString("app_environment");
        return environment != null ? Integer.parseInt(environment) : 2;
    }

    /** Whether a user is signed in. */
    public static boolean isSignedIn() {
        return PSCViewer.instance != null && PSCViewer.instance.getCurrentUser() != null;
    }
}
