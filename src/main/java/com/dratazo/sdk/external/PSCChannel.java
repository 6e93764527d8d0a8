/*
 * Models one channel read from server JSON and keeps the publications found by its last
 * synchronization. synchronize announces the start on the calling thread and then fetches the
 * channel's publication list in the background. It builds each entry through the viewer, publishes
 * the new list in one assignment and stores a timestamp under the channel id. It then reports the
 * outcome to the delegates and the callback. Equality and hashing depend only on the id.
 */
package com.dratazo.sdk.external;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.launch.PreferencesStore;
import util.TaskRunner;
import viewercore.ViewerExtension;

/** A channel of the content server and, once synchronized, its publications. */
public class PSCChannel {

    /**
     * Only the exact lowercase text "multiple" maps to Multiple; any other value, or none, maps to
     * Unknown.
     */
    public enum PSCChannelType { Unknown, Multiple }

    /** Told when a synchronization ends. */
    public static class PSCChannelCompleteCallback {
        public void onComplete(Object result) {
        }

        public void onError(PSCException exception) {
        }
    }

    private final String id;
    private final String name;
    private final boolean isDefault;
    private final PSCChannelType type;
    /**
     * Written once per sync by the background thread and read from others, so it is volatile. The
     * list is replaced whole rather than modified, and null marks a channel that has never synced.
     */
    private volatile ArrayList<PSCPublication> publications;

    public PSCChannel(JSONObject json) {
        // A missing id becomes the empty string, and a missing name falls back to the id.
        id = json.optString("id");
        name = json.optString("name", id);
        isDefault = json.optBoolean("default");
        type = "multiple".equals(json.optString("type")) ? PSCChannelType.Multiple : PSCChannelType.Unknown;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public PSCChannelType getType() {
        return type;
    }

    /** True until the channel has been synchronized once. */
    public boolean isNew() {
        return publications == null;
    }

    /** The publications of the last synchronization (empty before the first). */
    public ArrayList<PSCPublication> getPublications() {
        ArrayList<PSCPublication> list = publications;
        // The field is read once into a local, and a copy is returned, so callers cannot change
        // the stored list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public boolean isEqual(PSCChannel channel) {
        // Only the id is compared; name, type and publications are ignored, which matches
        // hashCode.
        return channel != null && id.equals(channel.id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PSCChannel && isEqual((PSCChannel) other);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /** Synchronizes in the background; the channel delegates hear of it. */
    public void synchronize() {
        synchronize(null, true);
    }

    /**
     * Fetches the channel's publications in the background, records the time of the sync, then
     * tells the callback (on that background thread) and, when notify is set, the channel delegates.
     */
    public void synchronize(final PSCChannelCompleteCallback callback, final boolean notify) {
        // The cast assumes the viewer instance is a ViewerExtension.
        final ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        if (notify) {
            viewer.notifyChannelDelegates(delegate -> delegate.onChannelSynchronizationStart(this));
        }
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<PSCPublication> list = new ArrayList<>();
                    try {
                        // fetchText may itself throw PSCException, which the outer catch handles.
                        // Malformed JSON is wrapped as WebServiceFailed.
                        JSONArray json = new JSONArray(ViewerExtension.fetchText("/channels/" + id + "/publications.json"));
                        for (int i = 0; i < json.length(); i++) {
                            list.add(viewer.publicationFor(json.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        throw new PSCException(PSCException.PSCExceptionType.WebServiceFailed, e);
                    }
                    // The list is assigned only after every entry has been built. A failure part
                    // way leaves the previous list, and the isNew state, unchanged.
                    publications = list;
                    if (PreferencesStore.prefs != null) {
                        // The stored value is whole seconds, keyed by the channel id. For example,
                        // 1500 ms is stored as 1. The write is skipped when the preferences store
                        // has not been set up.
                        PreferencesStore.prefs.edit().putLong(id, System.currentTimeMillis() / 1000L).apply();
                    }
                    if (notify) {
                        viewer.notifyChannelDelegates(delegate -> delegate.onChannelSynchronizationFinish(PSCChannel.this));
                    }
                    if (callback != null) {
                        // The channel itself is passed as the completion result.
                        callback.onComplete(PSCChannel.this);
                    }
                } catch (final PSCException e) {
                    if (notify) {
                        viewer.notifyChannelDelegates(delegate -> delegate.onChannelSynchronizationError(PSCChannel.this, e));
                    }
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
}
