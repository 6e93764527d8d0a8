// Stand-in for Firebase Analytics: events and screens go to an in-memory measurement proxy (m6.g_2)
// that records them instead of sending them to Google.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import m6.g_2;

/** The analytics entry point of one app. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement proxy every event goes through. */
    public final g_2 a = new g_2();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the current screen (screen class may be null). */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        a.screens.add(screenName);
    }
}
