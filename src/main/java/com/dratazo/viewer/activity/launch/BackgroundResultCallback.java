/*
 * Carries its UserLoadTask into the user sync, so later steps can reach the launcher through it.
 */
package com.dratazo.viewer.activity.launch;

import app.launch.MiscHelper;

public final class BackgroundResultCallback extends MiscHelper {

    public final UserLoadTask task;

    public BackgroundResultCallback(UserLoadTask task) {
        this.task = task;
    }
}
