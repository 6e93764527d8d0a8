package androidx.lifecycle;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.application.Application;

/** The application context holder. */
public final class e0_2 {
    private e0_2() {
    }

    /** The application. */
    public static Application b() {
        return Application.instance;
    }

    /** The application's package name. */
    public static String c() {
        return Application.instance.getPackageName();
    }

    /** Whether a user is signed in. */
    public static boolean e() {
        return PSCViewer.instance != null && PSCViewer.instance.getCurrentUser() != null;
    }
}
