/*
 * Runnable that finishes the launcher activity, reached through callback, then task, then owner.
 */
package com.dratazo.viewer.activity.launch;

public final class FinishActivityRunnable implements Runnable {

    public final BackgroundResultCallback callback;

    public FinishActivityRunnable(BackgroundResultCallback callback, String errorMessage) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.task.owner.activity.finish();
    }
}
