/*
 * Runnable run after sign-in that builds a small map with source Android and then queues
 * UserSyncTask for the signed-in user on a background thread. It passes a BackgroundResultCallback
 * that links back to this task and through it to its owner.
 */
package com.dratazo.viewer.activity.launch;

import app.launch.UserSyncTask;

import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCUser;

import java.util.HashMap;

import analytics.Analytics;

public final class UserLoadTask implements Runnable {

    public final UserSignInCallback owner;
    public final PSCUser user;

    public UserLoadTask(UserSignInCallback owner, PSCUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public final void run() {
        Analytics.getInstance();
        HashMap metadata = new HashMap();
        metadata.put("source", "Android");
        Analytics.getInstance();
        BackgroundResultCallback callback = new BackgroundResultCallback(this);
        PSCHelper.THREAD().runOnBackgroundThread(new UserSyncTask(user, callback));
    }
}
