/*
 * Switches the viewer to a given channel and then launches its publication through the launcher
 * activity. When a different channel was current, its publications' downloads are cancelled first.
 * The new channel is then made current, and it is synchronized only if its stored last-sync time
 * is missing or stale. Every path then applies the channel's theme and, when a callback is
 * present, schedules the launch on a background thread after 500 ms. The timestamps read from
 * PreferencesStore must be in seconds, because they are compared against the current time divided
 * by 1000.
 */
package app.launch;

import android.content.SharedPreferences;

import channel.ChannelSyncListener;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import sync.SyncTracker;

import theme.ThemeManager;

public final class ChannelSyncTask implements Runnable {
  /**
   * Target channel; may be null, in which case the current channel is cleared and the launch still
   * receives null.
   */
  public final PSCChannel channel;

  /**
   * Optional; when null nothing is launched. The constructor only accepts a
   * LauncherActivity.ChannelReadyCallback, which is why the later casts hold.
   */
  public final ChannelSyncListener launchCallback;

  @Override
  public final void run() {
    PSCChannel currentChannel = PSCViewer.getInstance().getCurrentChannel();

    if (currentChannel != null) {
      PSCChannel requestedChannel = this.channel;

      // Downloads are cancelled only when switching away, so re-selecting the same channel leaves
      // its downloads running.
      if (requestedChannel == null || !currentChannel.isEqual(requestedChannel)) {
        ArrayList publications = currentChannel.getPublications();

        if (publications != null) {
          Iterator iterator = publications.iterator();

          while (iterator.hasNext()) {
            PSCPublication publication = (PSCPublication) iterator.next();
            publication.cancelDownload();
          }
        }
      }
    }

    // Set before the staleness check because the channel id used below is read back from the
    // viewer's current channel.
    PSCViewer.getInstance().setCurrentChannel(this.channel);

    if (this.channel != null) {
      SyncTracker tracker = SyncTracker.getInstance();
      tracker.getClass();

      String channelId = null;
      PSCChannel activeChannel = PSCViewer.getInstance().getCurrentChannel();

      if (activeChannel != null) {
        channelId = activeChannel.getId();
      }

      SharedPreferences prefs;
      long lastSync;

      // The prefs key is the channel id and the value is the last sync time in seconds; a missing
      // id or uninitialized prefs counts as never synced.
      if (channelId != null && (prefs = PreferencesStore.prefs) != null) {
        lastSync = prefs.getLong(channelId, 0L);
      } else {
        lastSync = 0L;
      }

      // Synchronize when the channel was never synced or the last sync is older than 60 seconds.
      if (lastSync == 0L || System.currentTimeMillis() / 1000L - lastSync > 60L) {
        // Example: lastSync 1000 and now 1070 gives 70 > 60, so this runs; with now 1050 the
        // difference is 50, and the code falls through to the plain launch below.
        this.channel.synchronize(
            new PSCChannel.PSCChannelCompleteCallback() {
              @Override
              public final void onComplete(Object result) {
                // Re-set after synchronizing so the viewer holds this channel once the sync result
                // is in.
                PSCViewer.getInstance().setCurrentChannel(ChannelSyncTask.this.channel);
                SyncTracker.getInstance().getClass();
                SyncTracker.onSynchronized();
                push.PushRegistrar.getInstance().registerWithPermission(ChannelSyncTask.this.channel, true);
                ThemeManager.getInstance().applyChannel(ChannelSyncTask.this.channel);

                if (ChannelSyncTask.this.launchCallback != null) {
                  PSCHelper.THREAD()
                      .runOnBackgroundThread(
                          new Runnable() {
                            @Override
                            public final void run() {
                              ChannelSyncListener listener = ChannelSyncTask.this.launchCallback;
                              PSCChannel syncedChannel = ChannelSyncTask.this.channel;
                              LauncherActivity.ChannelReadyCallback readyCallback =
                                  (LauncherActivity.ChannelReadyCallback) listener;
                              // Delayed by 500 ms so the launch happens after the sync bookkeeping
                              // above.
                              LauncherActivity.launchPublication(
                                  readyCallback.activity,
                                  syncedChannel,
                                  readyCallback.launchData);
                            }
                          },
                          500L);
                }
              }

              @Override
              public final void onError(PSCException exception) {
                // The theme is applied even on failure, so the error or launch screen is styled
                // for this channel.
                ThemeManager.getInstance().applyChannel(ChannelSyncTask.this.channel);

                if (ChannelSyncTask.this.launchCallback != null) {
                  PSCHelper.THREAD()
                      .runOnBackgroundThread(
                          new Runnable() {
                            @Override
                            public final void run() {
                              ChannelSyncListener listener = ChannelSyncTask.this.launchCallback;
                              PSCChannel syncedChannel = ChannelSyncTask.this.channel;
                              LauncherActivity.ChannelReadyCallback readyCallback =
                                  (LauncherActivity.ChannelReadyCallback) listener;
                              readyCallback.getClass();
                              // A channel for which isNew() is true gets an error screen with a
                              // readable message; otherwise the publication is launched anyway
                              // despite the failed sync.
                              if (syncedChannel.isNew()) {
                                LauncherActivity activity = readyCallback.activity;
                                JSONObject launchData = readyCallback.launchData;
                                String message = ErrorMessages.getErrorMessage(exception);
                                activity.showError(syncedChannel, launchData, message);
                              } else {
                                LauncherActivity.launchPublication(readyCallback.activity, syncedChannel, readyCallback.launchData);
                              }
                            }
                          },
                          500L);
                }
              }
            },
            true);

        // Returning here keeps the unsynced path below from applying the theme and launching a
        // second time; the sync callbacks do both.
        return;
      }
    }

    // Reached when the channel is null or was synced within the last 60 seconds.
    ThemeManager.getInstance().applyChannel(this.channel);

    if (this.launchCallback != null) {
      PSCHelper.THREAD().runOnBackgroundThread(new Runnable() {
            @Override
            public final void run() {
              ChannelSyncListener listener = ChannelSyncTask.this.launchCallback;
              PSCChannel syncedChannel = ChannelSyncTask.this.channel;
              LauncherActivity.ChannelReadyCallback readyCallback =
                  (LauncherActivity.ChannelReadyCallback) listener;
              LauncherActivity.launchPublication(readyCallback.activity, syncedChannel, readyCallback.launchData);
            }
          }, 500L);
    }
  }

  public ChannelSyncTask(final PSCChannel channel, final LauncherActivity.ChannelReadyCallback launchCallback) {
    super();
    this.channel = channel;
    this.launchCallback = launchCallback;
  }
}
