/*
 * Receives publication and channel callbacks from the viewer. The only one that acts is back on a
 * publication, which asks the viewer to close whatever publication is current, not necessarily the
 * one passed in. Every download, display, reload and channel synchronization callback has an empty
 * body, so those events change nothing here.
 */
package delegates;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;

/** The app's own reactions to viewer events: back on a displayed publication closes it. */
public class ViewerDelegate implements PSCViewer.PSCPublicationDelegate, PSCViewer.PSCChannelDelegate {
    /**
     * A shared slot for an instance; nothing in this class sets or reads it.
     */
    public static ViewerDelegate instance;

    @Override
    public void onPublicationBackPressed(PSCPublication publication) {
        PSCViewer.getInstance().closeCurrentPublication(true);
    }

    /**
     * Empty, like the other download callbacks: start, progress, finish and error leave this
     * object untouched.
     */
    @Override
    public void onPublicationDownloadStart(PSCPublication publication) {
    }

    @Override
    public void onPublicationDownloadProgress(PSCPublication publication) {
    }

    @Override
    public void onPublicationDownloadFinish(PSCPublication publication) {
    }

    @Override
    public void onPublicationDownloadError(PSCPublication publication, PSCException exception) {
    }

    @Override
    public void onPublicationDisplayed(PSCPublication publication) {
    }

    @Override
    public void onPublicationDisplayError(PSCPublication publication, PSCException exception) {
    }

    @Override
    public void onPublicationClosed(PSCPublication publication) {
    }

    @Override
    public void onPublicationUpdated(PSCPublication publication) {
    }

    @Override
    public void onPublicationReloading(PSCPublication publication) {
    }

    @Override
    public void onPublicationReloaded(PSCPublication publication) {
    }

    @Override
    public void onChannelSynchronizationStart(PSCChannel channel) {
    }

    @Override
    public void onChannelSynchronizationFinish(PSCChannel channel) {
    }

    @Override
    public void onChannelSynchronizationError(PSCChannel channel, PSCException exception) {
    }
}
