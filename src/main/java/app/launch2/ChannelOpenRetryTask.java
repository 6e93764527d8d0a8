/*
 * Runnable that holds a launcher, channel and payload and, when run, loads that channel on the
 * launcher.
 */
package app.launch2;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.viewer.activity.launch.LauncherActivity;

import org.json.JSONObject;

public final class ChannelOpenRetryTask implements Runnable {

    public final LauncherActivity launcher;
    public final PSCChannel channel;
    public final JSONObject payload;

    public ChannelOpenRetryTask(LauncherActivity launcher, PSCChannel channel, JSONObject payload) {
        this.launcher = launcher;
        this.channel = channel;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Loading is flagged first, then the background load starts with the stored channel and
        // payload.
        this.launcher.setLoading(Boolean.TRUE);
        this.launcher.loadChannelInBackground(this.channel, this.payload);
    }

}
