/*
 * Serves as the app's viewer. It holds the channel list fetched from the content server, one
 * publication object per server id, the signed-in user and the displayed publication, and it sends
 * events to registered delegates through TaskRunner. Network work (channel list, sign-in, link
 * fetches) runs on background threads through fetch, which maps HTTP and connection failures to
 * PSCException types. Display state follows the folder activity: displayPublication starts it, and
 * that activity then reports through the onFolder methods, which set or clear folderActivity,
 * displayedPublication and PublicationManager's current publication.
 */
package viewercore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCUser;
import com.dratazo.sdk.external.PSCViewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import dc.PublicationManager;
import dd.NetworkConfig;
import util.ActivityProvider;
import util.TaskRunner;

/**
 * The viewer: the channels and publications of the content server, the signed-in user, the
 * displayed publication, and the delegates told of what happens to them (always on the main
 * thread).
 */
public class ViewerExtension extends PSCViewer {
    public static Application application;

    /** True once initialize has been called. */
    public boolean launched;
    /** The navigation menu the app shows with its screens. */
    public Class<?> navigationMenuClass;

    /**
     * Guarded by synchronizing on the list itself. Readers only ever get copies from getChannels.
     */
    private final ArrayList<PSCChannel> channels = new ArrayList<>();
    /**
     * Keyed by the server's id and guarded by its own monitor. publicationFor keeps a single
     * object per id, so delegates, lookups and the displayed publication all refer to the same
     * instance.
     */
    private final HashMap<String, PSCPublication> publications = new HashMap<>();
    /**
     * Copy-on-write lists let the notify loops iterate a snapshot while delegates are added or
     * removed, even from inside a callback.
     */
    private final List<PSCChannelDelegate> channelDelegates = new CopyOnWriteArrayList<>();
    private final List<PSCPublicationDelegate> publicationDelegates = new CopyOnWriteArrayList<>();
    private final List<PSCUserDelegate> userDelegates = new CopyOnWriteArrayList<>();
    /**
     * Volatile because these fields are written on the main thread and on background tasks, and
     * read without a lock.
     */
    private volatile PSCChannel currentChannel;
    private volatile PSCUser currentUser;
    private volatile PSCPublication displayedPublication;
    private volatile Activity folderActivity;

    public static void setApplication(Application app) {
        application = app;
    }

    /** Loads the channel list once (in the background), then runs the callback on the main thread. */
    @Override
    public void initialize(Activity activity, final Runnable completionCallback) {
        // This is set before the load runs, so true does not mean the channels have arrived.
        launched = true;
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The lock is held during the fetch. A second initialize therefore waits and then
                // finds the list filled, so it skips another fetch, and getChannels blocks until
                // the fetch ends.
                synchronized (channels) {
                    if (channels.isEmpty()) {
                        try {
                            JSONArray list = new JSONArray(fetchText("/channels.json"));
                            for (int i = 0; i < list.length(); i++) {
                                channels.add(new PSCChannel(list.getJSONObject(i)));
                            }
                        } catch (PSCException | JSONException e) {
                            // On failure the error is only logged. When the list stays empty, a
                            // later initialize tries again.
                            android.util.Log.w("ViewerExtension", "No channel list: " + e.getMessage());
                        }
                    }
                }
                if (completionCallback != null) {
                    // The callback is queued on the main thread whether or not the load succeeded.
                    TaskRunner.post(completionCallback);
                }
            }
        });
    }

    @Override
    public void addChannelDelegate(PSCChannelDelegate channelDelegate) {
        // Adding the same delegate twice has no effect, so it is told of each event once.
        if (!channelDelegates.contains(channelDelegate)) {
            channelDelegates.add(channelDelegate);
        }
    }

    @Override
    public void removeChannelDelegate(PSCChannelDelegate channelDelegate) {
        channelDelegates.remove(channelDelegate);
    }

    @Override
    public void addPublicationDelegate(PSCPublicationDelegate publicationDelegate) {
        if (!publicationDelegates.contains(publicationDelegate)) {
            publicationDelegates.add(publicationDelegate);
        }
    }

    @Override
    public void removePublicationDelegate(PSCPublicationDelegate publicationDelegate) {
        publicationDelegates.remove(publicationDelegate);
    }

    @Override
    public void addUserDelegate(PSCUserDelegate userDelegate) {
        if (!userDelegates.contains(userDelegate)) {
            userDelegates.add(userDelegate);
        }
    }

    @Override
    public void removeUserDelegate(PSCUserDelegate userDelegate) {
        userDelegates.remove(userDelegate);
    }

    /** Tells every channel delegate, on the main thread. */
    public void notifyChannelDelegates(final Consumer<PSCChannelDelegate> call) {
        // Each delegate gets its own task. Called on the main thread, the tasks run at once in
        // registration order; otherwise they are queued there.
        for (final PSCChannelDelegate delegate : channelDelegates) {
            TaskRunner.runOnUiThread(() -> call.accept(delegate));
        }
    }

    /** Tells every publication delegate, on the main thread. */
    public void notifyPublicationDelegates(final Consumer<PSCPublicationDelegate> call) {
        for (final PSCPublicationDelegate delegate : publicationDelegates) {
            TaskRunner.runOnUiThread(() -> call.accept(delegate));
        }
    }

    @Override
    public PSCChannel getDefaultChannel() {
        // The first channel marked default wins. Without one, the first loaded channel is used,
        // and null is returned when none has loaded.
        ArrayList<PSCChannel> list = getChannels();
        for (PSCChannel channel : list) {
            if (channel.isDefault()) {
                return channel;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public PSCChannel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void setCurrentChannel(PSCChannel channel) {
        currentChannel = channel;
    }

    @Override
    public ArrayList<PSCChannel> getChannels() {
        synchronized (channels) {
            // A copy is returned so callers can iterate without holding the lock while initialize
            // may still be filling the list.
            return new ArrayList<>(channels);
        }
    }

    @Override
    public PSCChannel getChannel(String identifier) {
        for (PSCChannel channel : getChannels()) {
            if (channel.getId().equals(identifier)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public PSCChannel getChannel(JSONObject params) {
        // A missing "channel_id" gives null, which matches no channel.
        return params == null ? null : getChannel(params.optString("channel_id", null));
    }

    @Override
    public PSCPublication getCurrentDisplayingPublication() {
        return displayedPublication;
    }

    @Override
    public PSCPublication getPublication(String identifier) {
        synchronized (publications) {
            // A null identifier returns null without a lookup.
            return identifier == null ? null : publications.get(identifier);
        }
    }

    @Override
    public PSCPublication getPublication(JSONObject params) {
        return params == null ? null : getPublication(params.optString("publication_id", null));
    }

    /** The one publication object for that server entry, made or brought up to date. */
    public PSCPublication publicationFor(JSONObject json) {
        synchronized (publications) {
            // optString gives "" for a missing id, so all entries without an id share one
            // publication.
            String id = json.optString("id");
            PSCPublication publication = publications.get(id);
            if (publication == null) {
                publication = new PSCPublication(id);
                publications.put(id, publication);
            }
            // The object is updated on every call, so listing the same entry again refreshes the
            // existing instance instead of replacing it.
            publication.update(json);
            return publication;
        }
    }

    /** Starts the folder activity on the downloaded publication. */
    @Override
    public void displayPublication(final PSCPublication publication, boolean fromLinkPush) {
        // A null or not yet downloaded publication reports FilesCorrupted to the publication
        // delegates, and no activity is started.
        if (publication == null || !publication.isDownloaded()) {
            notifyPublicationDelegates(delegate -> delegate.onPublicationDisplayError(publication,
                    new PSCException(PSCException.PSCExceptionType.FilesCorrupted, null)));
            return;
        }
        Context context = ActivityProvider.getContext();
        Intent intent = new Intent(context, PSCProjectFolderActivity.class);
        // publicationOf reads this extra back when the activity reports display, error, back or
        // close.
        intent.putExtra("publicationId", publication.getId());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void reloadCurrentPublication(boolean fromLinkPush) {
        final PSCPublication publication = displayedPublication;
        Activity activity = folderActivity;
        // Nothing is sent or recreated when no folder activity is tracked.
        if (activity != null) {
            notifyPublicationDelegates(delegate -> delegate.onPublicationReloading(publication));
            activity.recreate();
            notifyPublicationDelegates(delegate -> delegate.onPublicationReloaded(publication));
        }
    }

    @Override
    public void closeCurrentPublication(boolean fromLinkPush) {
        final PSCPublication publication = displayedPublication;
        Activity activity = folderActivity;
        // The fields are cleared before finish. When the finishing activity then reports
        // onFolderClosed, it no longer matches folderActivity, so the close does not run a second
        // time.
        folderActivity = null;
        displayedPublication = null;
        // PublicationManager's current publication is kept in step with displayedPublication here
        // and in onFolderDisplayed.
        PublicationManager.instance().current = null;
        if (activity != null) {
            activity.finish();
        }
        // The closed event is sent only when a publication was actually displayed.
        if (publication != null) {
            notifyPublicationDelegates(delegate -> delegate.onPublicationClosed(publication));
        }
    }

    /** Called by the folder activity once it shows the publication. */
    public void onFolderDisplayed(Activity activity) {
        // The value is null when the activity's id names no known publication, and delegates then
        // receive null.
        final PSCPublication publication = publicationOf(activity);
        folderActivity = activity;
        displayedPublication = publication;
        PublicationManager.instance().current = publication;
        notifyPublicationDelegates(delegate -> delegate.onPublicationDisplayed(publication));
        // Push registration is redone with the current channel in the background after each
        // display.
        TaskRunner.runInBackground(() -> push.PushRegistrar.getInstance().registerWithPermission(getCurrentChannel(), false));
    }

    /** Called by the folder activity when it can't show the publication. */
    public void onFolderDisplayError(Activity activity, final PSCException error) {
        final PSCPublication publication = publicationOf(activity);
        notifyPublicationDelegates(delegate -> delegate.onPublicationDisplayError(publication, error));
    }

    /** Called by the folder activity when it goes away by itself. */
    public void onFolderClosed(Activity activity) {
        // A close reported by any activity other than the tracked one is ignored, so it cannot
        // clear the current display.
        if (activity == folderActivity) {
            closeCurrentPublication(false);
        }
    }

    /** Called by the folder activity when back is pressed on it. */
    public void onFolderBackPressed(Activity activity) {
        final PSCPublication publication = publicationOf(activity);
        notifyPublicationDelegates(delegate -> delegate.onPublicationBackPressed(publication));
    }

    private PSCPublication publicationOf(Activity activity) {
        return getPublication(activity.getIntent().getStringExtra("publicationId"));
    }

    @Override
    public PSCUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in with a magic token: the server answers the user it belongs to. */
    @Override
    public void signIn(final String token, final PSCUser.PSCUserCallback completionCallback) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uri.encode keeps the token from breaking the query string, for example "a&b"
                    // is sent as "a%26b".
                    JSONObject json = new JSONObject(fetchText("/users/signin.json?token=" + Uri.encode(token)));
                    // The user is stored before the callback. Both callbacks run on the background
                    // thread, not on the main thread.
                    currentUser = new PSCUser(json);
                    completionCallback.onComplete(currentUser);
                } catch (JSONException e) {
                    // A reply that is not a JSON object is reported as WebServiceFailed.
                    completionCallback.onError(new PSCException(PSCException.PSCExceptionType.WebServiceFailed, e));
                } catch (PSCException e) {
                    completionCallback.onError(e);
                }
            }
        });
    }

    @Override
    public void signOut(PSCUser.PSCUserCallback completionCallback) {
        // The user is swapped out first, so getCurrentUser is null by the time delegates hear of
        // the logout. Delegates are told only when someone was signed in, and the callback gets
        // the previous user (possibly null) on the calling thread.
        final PSCUser user = currentUser;
        currentUser = null;
        if (user != null) {
            for (final PSCUserDelegate delegate : userDelegates) {
                TaskRunner.runOnUiThread(() -> delegate.onUserLogout(user));
            }
        }
        if (completionCallback != null) {
            completionCallback.onComplete(user);
        }
    }

    /** Fetches the text at the link (a path on the content server or a full URL). */
    @Override
    public void getDataByLink(final String url, final PSCLinkCompleteCallback linkCompleteCallback) {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both callbacks run on the background thread.
                    linkCompleteCallback.onComplete(fetchText(url));
                } catch (PSCException e) {
                    linkCompleteCallback.onError(e);
                }
            }
        });
    }

    /** The text the content server answers for the path (or full URL). */
    public static String fetchText(String path) throws PSCException {
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return new String(fetch(path), StandardCharsets.UTF_8);
    }

    /** The bytes the content server answers for the path (or full URL). */
    public static byte[] fetch(String path) throws PSCException {
        String base = NetworkConfig.baseUrl();
        // Without a base URL, a relative path fails at once with NoInternetConnection, while full
        // URLs are still fetched.
        if (base == null && !path.contains("://")) {
            throw new PSCException(PSCException.PSCExceptionType.NoInternetConnection, null);
        }
        HttpURLConnection connection = null;
        try {
            // A path containing "://" is used as is. Otherwise it is appended to the base, so
            // "/channels.json" becomes the base followed by "/channels.json".
            connection = (HttpURLConnection) new URL(path.contains("://") ? path : base + path).openConnection();
            // A timeout throws SocketTimeoutException, an IOException, which ends up as
            // WebServiceFailed below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // 401 maps to InvalidUserOrBadPassword and 403 to NotAllowed. Any other status,
                // including other 2xx codes such as 204, maps to WebServiceFailed.
                PSCException.PSCExceptionType type = status == HttpURLConnection.HTTP_UNAUTHORIZED
                        ? PSCException.PSCExceptionType.InvalidUserOrBadPassword
                        : status == HttpURLConnection.HTTP_FORBIDDEN ? PSCException.PSCExceptionType.NotAllowed
                        : PSCException.PSCExceptionType.WebServiceFailed;
                throw new PSCException(type, new IOException("HTTP " + status + " for " + path));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (ConnectException | UnknownHostException e) {
            throw new PSCException(PSCException.PSCExceptionType.NoInternetConnection, e);
        } catch (IOException e) {
            throw new PSCException(PSCException.PSCExceptionType.WebServiceFailed, e);
        } finally {
            // The connection is released on every path, including the thrown ones.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
