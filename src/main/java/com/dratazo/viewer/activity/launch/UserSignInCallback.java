/*
 * Sign-in callback for the launcher. On success it queues a UserLoadTask for the user on a
 * background thread; on failure it turns the exception into a message with ErrorMessages, shows it
 * as a long toast and finishes the activity.
 */
package com.dratazo.viewer.activity.launch;

import android.widget.Toast;

import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCUser;

import app.launch.ErrorMessages;

public final class UserSignInCallback extends PSCUser.PSCUserCallback {

    public final LauncherActivity activity;

    public UserSignInCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(PSCUser user) {
        // Passing this lets later steps reach the activity through the task's owner field.
        PSCHelper.THREAD().runOnBackgroundThread(new UserLoadTask(this, user));
    }

    @Override
    public final void onError(PSCException e) {
        String errorMessage = ErrorMessages.getErrorMessage(e);
        // The message and finish() are posted to the UI thread because this callback may arrive
        // on any thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(UserSignInCallback.this.activity, errorMessage, Toast.LENGTH_LONG).show();
                UserSignInCallback.this.activity.finish();
            }
        });
    }
}
