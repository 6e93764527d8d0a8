/*
 * Runnable that captures a launcher, a channel and a JSON payload so the channel can be loaded on
 * that launcher later.
 */
package app.launch2;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.viewer.activity.launch.LauncherActivity;

import org.json.JSONObject;

public final class ChannelOpenTask implements Runnable {

    public final LauncherActivity launcher;
    public final PSCChannel channel;
    public final JSONObject payload;

    public ChannelOpenTask(LauncherActivity launcher, PSCChannel channel, JSONObject payload) {
        this.launcher = launcher;
        this.channel = channel;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The loading state is set before loadChannelInBackground receives the captured channel
        // and payload.
        this.launcher.setLoading(Boolean.TRUE);
        this.launcher.loadChannelInBackground(this.channel, this.payload);
    }

}
