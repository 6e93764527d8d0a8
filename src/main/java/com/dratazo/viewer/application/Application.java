/*
 * Keeps a static handle to the application and tracks the most recently created or resumed
 * activity as currentContext. It also sets up the preferences store and hands the application to
 * the viewer at startup.
 */
package com.dratazo.viewer.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dratazo.sdk.external.PSCViewer;

import app.launch.PreferencesStore;

/** The app's application: keeps the instance and the activity in front, and sets up the stores. */
public class Application extends android.app.Application {
    /**
     * Set in onCreate, so it stays null before that runs.
     */
    public static Application instance;

    /** The activity in front (the application itself before any activity has started). */
    public Context currentContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Starts as the application itself so that currentContext is never null.
        currentContext = this;
        PreferencesStore.init();
        PSCViewer.setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                // Set on both creation and resume, so the latest of either event wins.
                currentContext = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity falls back to the application; destroying another
                // activity leaves currentContext as it is.
                if (currentContext == activity) {
                    currentContext = Application.this;
                }
            }
        });
    }
}
