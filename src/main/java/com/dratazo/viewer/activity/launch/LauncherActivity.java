/*
 * Launch screen that picks a channel, syncs it in the background and then forwards to one
 * publication or to the publication list. onStart decides whether deep-link metadata must be
 * fetched. When a fetched result arrives while ready is true, resolveChannel chooses a channel and
 * starts ChannelSyncTask with a ChannelReadyCallback. launchPublication chooses the next screen,
 * and showError offers a retry and, when it differs, the default channel. Intent extras and the
 * viewer's launched flag drive most choices.
 */
package com.dratazo.viewer.activity.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dratazo.branding.R;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.dratazo.viewer.activity.publications.PublicationsActivity;
import com.dratazo.viewer.application.Application;

import java.util.ArrayList;

import org.json.JSONObject;

import dialogs.ErrorDialogRunnable;

import base.BaseDrawerActivity;
import base.BaseViewerActivity;

import viewercore.ViewerExtension;

import validation.Validator;

import deeplink.LinkMetadataProvider;

import app.launch.ChannelSyncTask;

import app.launch2.ChannelOpenRetryTask;
import app.launch2.ChannelOpenTask;
import app.launch2.LaunchSetupTask;

public class LauncherActivity extends BaseViewerActivity {
    /**
     * Only read here: the metadata callback calls resolveChannel when this is true, and otherwise
     * just stores the result.
     */
    public boolean ready = false;
    /**
     * Null while a metadata fetch is pending; an empty JSONObject means the lookup was skipped.
     */
    public JSONObject linkMetadata = null;
    public static final int DEFAULT_STATE = 0;

    public final void loadChannelInBackground(final PSCChannel channel, final JSONObject params) {
        PSCHelper.THREAD().runOnBackgroundThread(new ChannelSyncTask(channel, new ChannelReadyCallback(this, params)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static flag, so this turns the drawer off for the whole BaseDrawerActivity class, not
        // just this instance.
        BaseDrawerActivity.drawerEnabled = false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() reads in onStart, getMagicToken and
        // resolveChannel see the newest launch's extras and data.
        setIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();

        ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        boolean launched = viewer.launched;

        // The lookup is skipped when the intent asks for it (launchFromChannel sets
        // skipLinkMetadata), when Validator reports unavailable, or when the data URI carries a
        // magic token.
        final boolean needSkip = (getIntent().getBooleanExtra("skipLinkMetadata", false) || !Validator.isAvailable() || getMagicToken() != null);

        // A launcher-category start after the viewer has already launched also skips the fetch;
        // the empty object stands for no metadata.
        if (needSkip || (getIntent().hasCategory("android.intent.category.LAUNCHER") && launched)) {
            linkMetadata = new JSONObject();
        } else {
            linkMetadata = null;

            // The result may arrive after onStart returns; if ready is still false, the json is
            // only kept in linkMetadata.
            LinkMetadataProvider.getInstance().fetch(this, new LinkMetadataProvider.Callback() {
                @Override
                public void onResult(JSONObject json) {
                    LauncherActivity.this.linkMetadata = json;

                    // isFinishing stops a late result from starting a sync for a closing activity.
                    if (!isFinishing() && ready) {
                        resolveChannel(linkMetadata);
                    }
                }
            });
        }
    }

    public final String getMagicToken() {
        Uri data = getIntent().getData();
        if (data != null) {
            String url = data.toString();
            String scheme = PSCHelper.RESOURCE().getString(R.string.branch_scheme);
            // No token is returned when the scheme string cannot be read, when the URL has another
            // scheme, or when the marker is absent.
            if (scheme != null && url.startsWith(scheme + "://") && url.contains("__MagicTokenCallback_")) {
                int pos = url.lastIndexOf("/");
                String token = url.substring(pos + 1);
                if (!token.isEmpty()) {
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * Choice order: a channel built from the metadata, else the viewer's current channel, else its
     * default. A channel id in the intent then overrides any of these, but only if getChannel
     * finds it.
     */
    public final void resolveChannel(JSONObject channelSource) {
        String channelId = getIntent().getStringExtra(PSCHelper.RESOURCE().getString(R.string.ext_channel_id));
        PSCChannel channel = null;

        if (channelSource != null) {
            // Any exception here, such as a non-string value failing the cast or getChannel
            // throwing, is swallowed and leaves channel null, so the fallbacks below decide.
            try {

                // On phones, the mobile id and token overwrite channel_id and channel_token in the
                // same JSONObject, which is linkMetadata when called from the fetch callback. Both
                // values must be present and non-empty; for example, an empty token keeps the
                // originals.
                if (!PSCHelper.DEVICE().isTablet()) {

                    String mobileChannelId = channelSource.has("mobile_channel_id") ? (String) channelSource.get("mobile_channel_id") : null;
                    String mobileChannelToken = channelSource.has("mobile_channel_token") ? (String) channelSource.get("mobile_channel_token") : null;

                    if (mobileChannelId != null && mobileChannelToken != null && mobileChannelId.length() > 0 && mobileChannelToken.length() > 0) {
                        channelSource.put("channel_id", mobileChannelId);
                        channelSource.put("channel_token", mobileChannelToken);
                    }
                }

                channel = PSCViewer.getInstance().getChannel(channelSource);

            } catch(Exception ignored) {}
        }


        if (channel == null) {
            channel = PSCViewer.getInstance().getCurrentChannel();
        }

        if (channel == null) {
            channel = PSCViewer.getInstance().getDefaultChannel();
        }

        if (channelId != null) {
            PSCChannel explicitChannel = PSCViewer.getInstance().getChannel(channelId);
            if (explicitChannel != null) {
                channel = explicitChannel;
            }
        }

        // channel is still null if the viewer has neither a current nor a default channel, and the
        // metadata passed on may hold the rewritten mobile ids.
        loadChannelInBackground(channel, channelSource);
    }

    @Override
    public final void initializeViewer() {
        ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        // The launched flag is read now and handed to LaunchSetupTask, which initialize receives
        // as its completion callback.
        boolean launched = viewer.launched;

        PSCViewer.getInstance().initialize(this, new LaunchSetupTask(this, launched));
    }

    public static void launchFromChannel(PSCChannel channel, boolean animated) {
        Application application = Application.instance;
        Context context = application.currentContext;
        // Uses Application's currentContext when it is set, else the application context.
        if (context == null) {
            context = application.getApplicationContext();
        }
        Intent mainIntent = new Intent(context, LauncherActivity.class);
        // Makes onStart skip the link metadata fetch, since the channel is given directly.
        mainIntent.putExtra("skipLinkMetadata", true);

        if (!animated) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // Outside an activity the launcher can only be started in a new task.
        if (!(context instanceof Activity)) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (channel != null) {
            // resolveChannel reads this same resource key, and an id found there overrides the
            // metadata choice.
            mainIntent.putExtra(PSCHelper.RESOURCE().getString(com.dratazo.branding.R.string.ext_channel_id), channel.getId());
        }
        context.startActivity(mainIntent);
    }

    public final void showError(PSCChannel currentChannel, JSONObject params, String errorMessage) {
        if (!isFinishing()) {
            PSCChannel viewerChannel = PSCViewer.getInstance().getCurrentChannel();
            PSCChannel defaultChannel = PSCViewer.getInstance().getDefaultChannel();

            setLoading(false);

            ChannelOpenTask openDefaultTask = null;
            // Open-default is offered only when a default exists and is not equal to the viewer's
            // current channel; otherwise the dialog receives null for it.
            if (defaultChannel != null && !defaultChannel.isEqual(viewerChannel)) {
                openDefaultTask = new ChannelOpenTask(this, defaultChannel, params);
            }

            // Retry reuses the channel and params that failed.
            ChannelOpenRetryTask retryTask = new ChannelOpenRetryTask(this, currentChannel, params);

            ErrorDialogRunnable errorRunnable = new ErrorDialogRunnable(this, errorMessage,
                        retryTask,
                        openDefaultTask
            );

            // Posted to the UI thread, so the dialog is built there whatever thread calls
            // showError.
            PSCHelper.THREAD().runOnUiThread(errorRunnable);
        }
    }

    /**
     * An explicit publication from params that belongs to the channel, or exactly one publication
     * in a non-Multiple channel, opens PublicationActivity. More publications or a Multiple
     * channel opens the list, but only when nothing is displaying or the channel is Multiple. Zero
     * publications shows the no-publications error. For example, three publications in a
     * non-Multiple channel with one already displaying just finish the launcher; a null channel
     * gives an empty list and type Unknown, so it reaches the error.
     */
    public static void launchPublication(final LauncherActivity activity, PSCChannel channel, JSONObject params) {
        if (!activity.isFinishing()) {
            ArrayList<PSCPublication> publications = new ArrayList<>();
            PSCChannel.PSCChannelType type = PSCChannel.PSCChannelType.Unknown;
            PSCPublication explicitPublication = PSCViewer.getInstance().getPublication(params);
            PSCPublication currentDisplayingPublication = PSCViewer.getInstance().getCurrentDisplayingPublication();

            if (channel != null) {
                publications = channel.getPublications();
                type = channel.getType();
            }

            if ((explicitPublication != null && publications.contains(explicitPublication)) || (publications.size() == 1 && type != PSCChannel.PSCChannelType.Multiple)) {
                // The explicit publication wins when it is in the list; otherwise the only
                // publication is used.
                PublicationActivity.launch((explicitPublication != null && publications.contains(explicitPublication)) ? explicitPublication : publications.get(0), false);
                activity.finish();
            } else if (publications.size() > 1 || type == PSCChannel.PSCChannelType.Multiple) {
                if (currentDisplayingPublication == null || type == PSCChannel.PSCChannelType.Multiple) {
                    PublicationsActivity.launch();
                }
                activity.finish();
            } else {
                activity.showError(channel, params, PSCHelper.RESOURCE().getString(R.string.error_message_no_publications));
            }
        }
    }

    /** Carries the launcher and the link parameters through a channel sync. */
    public static final class ChannelReadyCallback implements channel.ChannelSyncListener {
        public final LauncherActivity activity;
        /**
         * May be null when resolveChannel ran without metadata, or may hold the mobile channel
         * values written in on phones.
         */
        public final JSONObject launchData;

        public ChannelReadyCallback(LauncherActivity activity, JSONObject launchData) {
            this.activity = activity;
            this.launchData = launchData;
        }
    }
}
