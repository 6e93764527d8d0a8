package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.dratazo.puZIBrbnb.R;

import app.launch2.ChannelOpenTask;

/**
 * Shows an error with a Retry button and, when given, a second way out (open the default channel
 * from the launcher, back to the channel elsewhere).
 */
public final class ErrorDialogRunnable implements Runnable {
    private final Activity activity;
    private final String message;
    private final Runnable retry;
    private final Runnable other;

    public ErrorDialogRunnable(Activity activity, String message, Runnable retry, Runnable other) {
        this.activity = activity;
        this.message = message;
        this.retry = retry;
        this.other = other;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.error_retry, (dialog, which) -> retry.run());
        if (other != null) {
            builder.setNegativeButton(other instanceof ChannelOpenTask ? R.string.error_open_default
                    : R.string.error_back_to_channel, (dialog, which) -> other.run());
        }
        builder.show();
    }
}
