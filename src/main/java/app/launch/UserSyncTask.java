/*
 * Synchronizes a user and then either opens the publications screen or reports an error. With no
 * user, the publications screen opens at once. On success, the sync tracker is notified, then the
 * publications screen is launched and the owning activity is finished. On failure, a readable
 * message is built and FinishActivityRunnable is posted to the owner's UI thread.
 */
package app.launch;

import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCUser;
import com.dratazo.viewer.activity.launch.BackgroundResultCallback;
import com.dratazo.viewer.activity.launch.FinishActivityRunnable;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import sync.SyncTracker;

public final class UserSyncTask implements Runnable {
  public final PSCUser user;

  /**
   * Typed as MiscHelper but always set from a BackgroundResultCallback by the constructor, so the
   * casts below hold; null means no screen change.
   */
  public final MiscHelper callback;

  @Override
  public final void run() {
    if (this.user != null) {
      this.user.synchronize(new PSCUser.PSCUserSynchronizeCallback() {
            @Override
            public final void onComplete() {
              SyncTracker.getInstance().getClass();
              SyncTracker.onSynchronized();
              MiscHelper resultCallback = UserSyncTask.this.callback;

              if (resultCallback != null) {
                BackgroundResultCallback backgroundCallback = (BackgroundResultCallback) resultCallback;
                // PublicationsActivity is launched before the owner is finished.
                PublicationsActivity.launch();
                backgroundCallback.task.owner.activity.finish();
              }
            }

            @Override
            public final void onError(PSCException exception) {
              MiscHelper resultCallback = UserSyncTask.this.callback;

              if (resultCallback != null) {
                PSCUser syncedUser = UserSyncTask.this.user;
                BackgroundResultCallback backgroundCallback = (BackgroundResultCallback) resultCallback;
                backgroundCallback.getClass();
                String message = ErrorMessages.getErrorMessage(exception);
                // Posted via runOnUiThread because the sync error callback is not assumed to run
                // on the UI thread.
                backgroundCallback.task.owner.activity.runOnUiThread(new FinishActivityRunnable(backgroundCallback, message));
              }
            }
          }, true);
    } else {
      MiscHelper resultCallback = this.callback;

      if (resultCallback != null) {
        BackgroundResultCallback backgroundCallback = (BackgroundResultCallback) resultCallback;
        PublicationsActivity.launch();
        backgroundCallback.task.owner.activity.finish();
      }
    }
  }

  public UserSyncTask(final PSCUser user, final BackgroundResultCallback callback) {
    super();
    this.user = user;
    this.callback = callback;
  }
}
