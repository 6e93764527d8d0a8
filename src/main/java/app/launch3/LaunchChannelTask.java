/*
 * Runnable that launches the launcher activity from the viewer's current channel, passing false as
 * the second argument.
 */
package app.launch3;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;

public final class LaunchChannelTask implements Runnable {
    public final void run()
    {
        LauncherActivity.launchFromChannel(PSCViewer.getInstance().getCurrentChannel(), false);
    }
}
