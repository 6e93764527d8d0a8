/*
 * Finishes launcher setup. On a non-initial launch it registers the shared ViewerDelegate with the
 * viewer for publications and channels and sets the navigation menu class. It then marks the
 * launcher ready and, unless the launcher is finishing, signs in with a magic token or resolves
 * the link metadata.
 */
package app.launch2;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;
import com.dratazo.viewer.activity.launch.UserSignInCallback;
import com.dratazo.viewer.activity.publications.menu.NavigationMenuFragment;

import delegates.ViewerDelegate;
import viewercore.ViewerExtension;

public final class LaunchSetupTask implements Runnable {

    public final LauncherActivity launcher;
    public final boolean initialLaunch;

    public LaunchSetupTask(LauncherActivity launcher, boolean initialLaunch) {
        this.launcher = launcher;
        this.initialLaunch = initialLaunch;
    }

    @Override
    public final void run() {
        if (!initialLaunch) {
            PSCViewer publicationViewer = PSCViewer.getInstance();
            ViewerDelegate publicationDelegate;
            // The delegate is created lazily under the class lock, so both registrations receive
            // the same instance.
            synchronized (ViewerDelegate.class) {
                if (ViewerDelegate.instance == null) {
                    ViewerDelegate.instance = new ViewerDelegate();
                }
                publicationDelegate = ViewerDelegate.instance;
            }
            publicationViewer.addPublicationDelegate(publicationDelegate);
            PSCViewer channelViewer = PSCViewer.getInstance();
            ViewerDelegate channelDelegate;
            synchronized (ViewerDelegate.class) {
                if (ViewerDelegate.instance == null) {
                    ViewerDelegate.instance = new ViewerDelegate();
                }
                channelDelegate = ViewerDelegate.instance;
            }
            channelViewer.addChannelDelegate(channelDelegate);
            ((ViewerExtension) PSCViewer.getInstance()).navigationMenuClass = NavigationMenuFragment.class;
        }

        // ready is set before the finishing check, so it holds even when the launcher is closing.
        this.launcher.ready = true;

        if (this.launcher.isFinishing())
            return;

        String token = this.launcher.getMagicToken();

        // A token takes precedence; link metadata is resolved only without one, and with neither
        // nothing further happens.
        if (token != null)
            PSCViewer.getInstance().signIn(token, new UserSignInCallback(this.launcher));
        else if (this.launcher.linkMetadata != null)
            this.launcher.resolveChannel(this.launcher.linkMetadata);
    }

}
