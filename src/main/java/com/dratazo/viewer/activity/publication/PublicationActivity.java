/*
 * Loads the publication named by the id in its intent, downloads it if needed and hands it to the
 * shared PSCViewer for display, then finishes itself once that publication is shown. launch builds
 * the intent, onStartViewer registers the activity as a publication delegate and calls
 * loadPublication, and onDestroy unregisters it. Every delegate callback that acts first checks
 * isEqual against the publication field, so events for other publications are ignored. Download
 * progress, finish and error callbacks drive the status text, the progress bar and an error dialog
 * built with a PublicationRunnable and a LaunchChannelTask.
 */
package com.dratazo.viewer.activity.publication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.application.Application;

import java.util.Locale;

import app.launch3.LaunchChannelTask;
import app.launch3.PublicationRunnable;
import base.BaseViewerActivity;
import base.ProgressUpdateRunnable;
import dialogs.ErrorDialogRunnable;
import app.launch.ErrorMessages;

public class PublicationActivity extends BaseViewerActivity implements PSCViewer.PSCPublicationDelegate {

    public static final int NO_FLAGS = 0;

    /**
     * The publication this screen works on, replaced by each loadPublication call; it stays null
     * while the id is missing or unknown, and then every filtered callback does nothing.
     */
    public PSCPublication publication = null;

    /**
     * Falls back to the application context when no current context is set; outside an activity
     * the screen starts in a new task. A null publication adds no id extra, so loadPublication
     * then looks up a null id.
     */
    public static void launch(PSCPublication publication, boolean animated) {
        Application application = Application.instance;
        Context context = application.currentContext;
        if (context == null) {
            context = application.getApplicationContext();
        }

        Intent intent = new Intent(context, PublicationActivity.class);
        if (publication != null) {
            intent.putExtra(PSCHelper.RESOURCE().getString(R.string.ext_publication_id), publication.getId());
        }

        if (!animated) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onStartViewer() {

        // Registered before loadPublication starts a download, so the delegate is in place before
        // any callback for that download.
        PSCViewer.getInstance().addPublicationDelegate(this);

        loadPublication();
    }

    public void loadPublication() {
        // A null extra, as launch leaves it for a null publication, is passed on to getPublication
        // as a null id.
        String puid = getIntent().getStringExtra(PSCHelper.RESOURCE().getString(R.string.ext_publication_id));

        PSCPublication pub = PSCViewer.getInstance().getPublication(puid);

        // The previous publication's download is cancelled before the field is replaced, so a
        // reload from onNewIntent does not leave it downloading.
        if (publication != null) {
            publication.cancelDownload();
        }

        publication = pub;
        if (publication != null) {
            // An already downloaded publication goes straight to the finish step; otherwise
            // download() starts and the outcome comes back through the delegate callbacks below.
            if (publication.isDownloaded()) {
                onPublicationDownloadFinish(publication);
            } else {
                publication.download();
            }
        }
    }

    @Override
    public void onDestroy() {
        PSCViewer.getInstance().removePublicationDelegate(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String puid = intent.getStringExtra(PSCHelper.RESOURCE().getString(R.string.ext_publication_id));
        PSCPublication pub = PSCViewer.getInstance().getPublication(puid);

        // The same publication keeps the current intent and skips the reload; any other id, even
        // one getPublication cannot find, replaces the intent and reloads.
        if ((pub != null) && (pub.isEqual(publication))) {
            // same publication
        } else {
            setIntent(intent);

            loadPublication();
        }
    }

    @Override
    public void onPublicationDisplayed(PSCPublication pscPublication) {
        if ((publication != null) && (publication.isEqual(pscPublication))) {
            finish();
        }
    }

    @Override
    public void onPublicationDisplayError(final PSCPublication pscPublication, PSCException error) {
        if ((publication != null) && (publication.isEqual(pscPublication))) {
            // The loading UI is reset here before the dialog is posted to the UI thread.
            String message = ErrorMessages.getErrorMessage(error);

            setLoading(false);
            setProgressIndeterminate(true);
            setStatusText("");

            PSCHelper.THREAD().runOnUiThread(new ErrorDialogRunnable(this, message, new PublicationRunnable(this), new LaunchChannelTask()));
        }
    }

    @Override
    public void onPublicationReloaded(PSCPublication pscPublication) {
    }

    @Override
    public void onPublicationReloading(PSCPublication pscPublication) {
    }

    @Override
    public void onPublicationBackPressed(PSCPublication pscPublication) {
    }

    @Override
    public void onPublicationClosed(PSCPublication pscPublication) {
        // Passes the field, not the closed argument, so after closeCurrentPublication in
        // onPublicationDownloadFinish the finish step runs again for this screen's publication; a
        // null field makes it a no-op.
        onPublicationDownloadFinish(publication);
    }

    @Override
    public void onPublicationDownloadProgress(final PSCPublication pscPublication) {
        if ((publication != null) && (publication.isEqual(pscPublication))) {
            // The UI work is posted to the UI thread, and the state is read when the runnable
            // runs, not when the event arrived.
            PSCHelper.THREAD().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PSCPublication.PSCPublicationDownloadState downloadState = publication.getDownloadState();
                    if (downloadState == PSCPublication.PSCPublicationDownloadState.Downloading) {
                        float progress = publication.getDownloadingProgress();

                        // Uses one decimal in the default locale: progress 42.37 gives the
                        // downloading label followed by 42.4 and a percent sign, which the doubled
                        // %% prints literally.
                        String message = String.format(Locale.getDefault(), "%s (%.1f%%)", PSCHelper.RESOURCE().getString(R.string.download_state_downloading), progress);

                        setProgressIndeterminate(false);

                        // Posts a bar update only when the rounded value changes: 42.4 rounds to
                        // 42, so a bar already at 42 is left alone while the text still changes.
                        if (progressBar.getProgress() != Math.round(progress)) {
                            PSCHelper.THREAD().runOnUiThread(new ProgressUpdateRunnable(PublicationActivity.this, Math.round(progress)));
                        }

                        setStatusText(message);
                    } else if (downloadState == PSCPublication.PSCPublicationDownloadState.Preparing) {
                        setProgressIndeterminate(true);

                        setStatusText(PSCHelper.RESOURCE().getString(R.string.download_state_synchronizing));
                    } else if (downloadState == PSCPublication.PSCPublicationDownloadState.Caching) {
                        setProgressIndeterminate(true);

                        setStatusText(PSCHelper.RESOURCE().getString(R.string.download_state_caching));
                    }
                }
            });
        }
    }

    @Override
    public void onPublicationDownloadFinish(PSCPublication pscPublication) {
        if ((publication != null) && (publication.isEqual(pscPublication))) {
            PSCPublication current = PSCViewer.getInstance().getCurrentDisplayingPublication();

            setProgressIndeterminate(true);

            setStatusText("");

            // With nothing displayed, the publication is displayed with false; another publication
            // displayed is closed first and onPublicationClosed retries; the same one is displayed
            // with true and this screen finishes.
            if (current == null) {
                PSCViewer.getInstance().displayPublication(publication, false);
            } else if (!current.isEqual(publication)) {
                PSCViewer.getInstance().closeCurrentPublication(false);
            } else {
                PSCViewer.getInstance().displayPublication(publication, true);

                onPublicationDisplayed(publication);
            }
        }
    }

    @Override
    public void onPublicationDownloadError(PSCPublication pscPublication, PSCException error) {
        if ((publication != null) && (publication.isEqual(pscPublication))) {
            // A null error still shows the dialog; only an error of type CanceledByUser is silent.
            if ((error == null) || (error.getType() != PSCException.PSCExceptionType.CanceledByUser)) {

                String message = String.format(Locale.getDefault(), "%s (%s)", PSCHelper.RESOURCE().getString(R.string.notification_download_failed_message), ErrorMessages.getErrorMessage(error));

                setLoading(false);
                setProgressIndeterminate(true);
                setStatusText("");

                PSCHelper.THREAD().runOnUiThread(new ErrorDialogRunnable(this, message, new PublicationRunnable(this), new LaunchChannelTask()));
            }
        }
    }

    @Override
    public void onPublicationUpdated(PSCPublication pscPublication) {
    }

    @Override
    public void onPublicationDownloadStart(PSCPublication pscPublication) {
    }

}
