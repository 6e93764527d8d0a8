package com.dratazo.viewer.activity.launch;

/**
 * Holds the load task so later sync steps can reach the launcher activity through
 * task.owner.activity.
 */
public final class BackgroundResultCallback {

    public final UserLoadTask task;

    public BackgroundResultCallback(UserLoadTask task) {
        this.task = task;
    }
}
