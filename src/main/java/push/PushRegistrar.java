/*
 * Registers the device for push delivery through Amazon SNS, with the device token taken from
 * Firebase. register compares the default channel's GCM parameters with those saved in PrefsStore;
 * on a change it clears saved state and unsubscribes, then obtains a token, through TokenFetchTask
 * when none is stored, for TokenCallback, which creates an endpoint via CreateEndpointHandler and
 * ends in subscribeAllChannels. When nothing changed, only the given channel is subscribed.
 * registerWithPermission adds the notification-permission check on newer Android. PrefsStore holds
 * the shared state: endpoint, ARN, sender id, token and one key per channel decide which steps are
 * skipped.
 */
package push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.AppContext;

import util.ActivityProvider;
import util.PrefsStore;
import util.TaskRunner;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.sns.AmazonSNSAsyncClient;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.dratazo.sdk.core.channels.PSCChannelModel;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCViewer;

import channels.ChannelModelStore;

import config.ConfigHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import t5.f_2;
import t5.h_2;

public final class PushRegistrar
{
    /**
     * Created lazily by getInstance; each constructor run also resets the static context.
     */
    public static PushRegistrar instance = null;
    /**
     * Static so getFirebaseApp and the notification-channel code in register can reach it; the
     * last constructor call decides its value.
     */
    public static Context context = null;

    public AmazonSNSAsyncClient snsClient = null;
    /**
     * Cached by getFirebaseApp and reused for every later channel; stays null while that method
     * finds nothing to use or create.
     */
    public p8.c_2 firebaseApp = null;

    /**
     * Synchronized so that concurrent first calls build a single instance and a single SNS client.
     */
    public static synchronized PushRegistrar getInstance()
    {
        if (PushRegistrar.instance == null)
        {
            PushRegistrar.instance = new PushRegistrar();
        }
        return PushRegistrar.instance;
    }

    /**
     * snsClient is built only when AppContext.application() is non-null. Otherwise it stays null for the life of
     * the cached instance, and every SNS step below is silently skipped.
     */
    public PushRegistrar()
    {
        Application context = AppContext.application();
        PushRegistrar.context = context;

        if (context != null)
        {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context);
            this.snsClient = new AmazonSNSAsyncClient(credentialsProvider);
            this.snsClient.f(RegionUtils.a("eu-west-1"));
        }
    }

    /**
     * Returns an empty map for a null channel, never null. The GCM entry's token is stored under
     * kPSCApplicationArn and its senderId under kPSCGCMSenderId.
     */
    public static HashMap getChannelParams(PSCChannel channel)
    {
        // The map is filled only from the channel's model, so a channel unknown to
        // ChannelModelStore also gives an empty map.
        HashMap<String, Object> dictionary = new HashMap<>();

        if (channel != null)
        {
            PSCChannelModel channelModel = ChannelModelStore.getInstance().getModel(channel);
            String applicationArn = null;
            String gcmAppId = null;
            String gcmApiKey = null;
            String gcmProjectId = null;
            String senderId = null;
            String topicArn = null;

            if (channelModel != null)
            {
                HashMap tokens = channelModel.getTokens();
                if (tokens != null)
                {
                    Iterator<String> iterator = tokens.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Keys other than GCM and topic are ignored; a HashMap holds each key once
                        // and the two keys fill separate variables, so key order does not affect
                        // the result.
                        if (key != null && (key.equals("GCM") || key.equals("topic")))
                        {
                            // A value that is not an ArrayList of maps fails with a
                            // ClassCastException rather than being skipped.
                            ArrayList<HashMap<String, Object>> entries = (ArrayList<HashMap<String, Object>>) tokens.get(key);
                            if (entries != null)
                            {
                                Iterator<HashMap<String, Object>> entryIterator = entries.iterator();
                                while (entryIterator.hasNext()) {
                                    HashMap<String, Object> entry = entryIterator.next();
                                    if (entry != null && entry.containsKey("token")) {
                                        Object value = entry.get("token");
                                        // Only the first entry with a string token is used per key
                                        if (value instanceof String) {
                                            if (key.equals("GCM"))
                                            {
                                                applicationArn = (String) value;
                                                // senderId, appId, apiKey and projectId are optional
                                                // per entry; a field that is missing or not a String
                                                // stays null, and the entry still counts as the
                                                // first match.
                                                value = entry.get("senderId");
                                                Object appId = entry.get("appId");
                                                Object apiKey = entry.get("apiKey");
                                                Object projectId = entry.get("projectId");
                                                if (value instanceof String)
                                                {
                                                    senderId = (String)value;
                                                }
                                                if (appId instanceof String)
                                                {
                                                    gcmAppId = (String)appId;
                                                }
                                                if (apiKey instanceof String)
                                                {
                                                    gcmApiKey = (String)apiKey;
                                                }
                                                if (projectId instanceof String)
                                                {
                                                    gcmProjectId = (String)projectId;
                                                }
                                            }
                                            else
                                            {
                                                topicArn = (String)value;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // GCM values reach the map only for the default channel and only when both token and
            // senderId were found. Example: a default channel whose GCM entry has a token but no
            // senderId yields a map without kPSCApplicationArn, which register treats as
            // unconfigured and answers with unsubscribeAll.
            if (channel.isDefault() && applicationArn != null && senderId != null)
            {
                dictionary.put("kPSCGCMSenderId", senderId);
                dictionary.put("kPSCApplicationArn", applicationArn);

                if (gcmAppId != null)
                    dictionary.put("kPSCGCMAppId", gcmAppId);
                if (gcmApiKey != null)
                    dictionary.put("kPSCGCMApiKey", gcmApiKey);
                if (gcmProjectId != null)
                    dictionary.put("kPSCGCMProjectId", gcmProjectId);
            }
            // The topic ARN is kept for every channel, default or not, and is what
            // subscribeChannel needs.
            if (topicArn != null)
            {
                dictionary.put("kPSCAWSTopicArn", topicArn);
            }
        }
        return dictionary;
    }

    /**
     * Once a value is cached, the channel argument is ignored; later calls return the same object
     * even for a different channel.
     */
    public final p8.c_2 getFirebaseApp(PSCChannel channel)
    {
        if (this.firebaseApp == null)
        {
            Context context = AppContext.application();
            ArrayList<p8.c_2> firebaseApps;
            // The values are copied into a new list while holding the lock on p8.c_2.i, so the
            // size check and first-element read below work on one snapshot.
            synchronized (p8.c_2.i) {
                firebaseApps = new ArrayList<p8.c_2>(p8.c_2.k.values());
            }

            // Any existing entry takes precedence: the first one in the copied list is used and
            // the channel's app id, key, sender and project are not read.
            if (firebaseApps.size() > 0)
            {
                this.firebaseApp = firebaseApps.get(0);
            }
            else
            {
                if (context != null)
                {
                    HashMap<String, String> params = PushRegistrar.getChannelParams(channel);
                    String applicationId = params.get("kPSCGCMAppId");

                    // Each field is resolved in the same order: the channel's value, then a
                    // ConfigHolder string, then a fixed default, except the app id, which has no
                    // default.
                    if (applicationId == null || applicationId.isEmpty())
                    {
                        applicationId = ConfigHolder.getString("google_app_id");
                    }

                    // Without an app id nothing is created and null is returned without caching,
                    // so the next call looks again.
                    if (applicationId != null && !applicationId.isEmpty())
                    {
                        String senderId = params.get("kPSCGCMSenderId");
                        String apiKey = params.get("kPSCGCMApiKey");
                        String projectId = params.get("kPSCGCMProjectId");

                        if (senderId == null || senderId.isEmpty())
                        {
                            senderId = ConfigHolder.getString("gcm_defaultSenderId");
                        }

                        // Example: no channel senderId and no gcm_defaultSenderId gives an empty
                        // sender id, while a missing api key or project id falls back to "none"
                        // instead.
                        if (senderId == null || senderId.isEmpty())
                        {
                            senderId = "";
                        }

                        if (apiKey == null || apiKey.isEmpty())
                        {
                            apiKey = ConfigHolder.getString("google_api_key");
                        }

                        if (apiKey == null || apiKey.isEmpty())
                        {
                            apiKey = "none";
                        }

                        if (projectId == null || projectId.isEmpty())
                        {
                            projectId = ConfigHolder.getString("project_id");
                        }

                        if (projectId == null || projectId.isEmpty())
                        {
                            projectId = "none";
                        }

                        b9.d_2.l("ApplicationId must be set.", applicationId);
                        b9.d_2.l("ApiKey must be set.", apiKey);

                        p8.e_2 options = new p8.e_2(
                                applicationId,
                                apiKey,
                                null,
                                null,
                                senderId,
                                null,
                                projectId);

                        this.firebaseApp = p8.c_2.e(PushRegistrar.context, options);
                    }
                }
            }
        }

        return this.firebaseApp;
    }

    /**
     * Expects params from getChannelParams for the default channel; the channel argument is used
     * only when the saved registration still matches.
     */
    public final void register(final PSCChannel channel, HashMap<String, String> params)
    {
        final String savedApplicationArn = PrefsStore.get("kPSCApplicationArn");
        final String savedSenderId = PrefsStore.get("kPSCGCMSenderId");

        final String applicationArn = params.get("kPSCApplicationArn");
        final String senderId = params.get("kPSCGCMSenderId");

        // A missing ARN or sender id means push is not configured, so all saved registration state
        // is cleared and every channel unsubscribed.
        if (applicationArn != null && senderId != null)
        {
            boolean isNew = false;
            // A change is detected against the values saved by earlier runs. Example: a first run
            // finds nothing saved, so isNew is true; after TokenFetchTask and
            // CreateEndpointHandler have saved the same sender id and ARN, a later call with
            // identical params takes the subscribeChannel path.
            if (savedApplicationArn == null || !savedApplicationArn.equals(applicationArn) || savedSenderId == null || !savedSenderId.equals(senderId))
            {
                isNew = true;
                // Clearing first removes the saved endpoint and ARN, which is the condition
                // TokenCallback needs to create a new endpoint for the fetched token.
                this.unsubscribeAll();
            }

            int status = t5.e_2.d.b(AppContext.application(), f_2.a);
            // Any nonzero status ends this call; if isNew was set, saved state is already gone, so
            // the next call sees a change again and retries the whole flow.
            if (status != 0) {
                AtomicBoolean h = h_2.a;
                // Offer the resolution dialog for user-recoverable Play Services errors
                if((status == 1 || status == 2 || status == 3 || status == 9))
                {
                    // Posted to the main looper so show() runs on the UI thread; the current
                    // activity is looked up only when the post runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public final void run() {
                            final Activity activity = ActivityProvider.getActivity();
                            t5.e_2.d.c(activity, status, 9000, null).show();
                        }
                    });
                }
            }
            else if (isNew)
            {
                // The token flow always uses the default channel's parameters, not the channel
                // argument.
                PSCChannel defaultChannel = PSCViewer.getInstance().getDefaultChannel();
                HashMap<String, Object> defaultParams = PushRegistrar.getChannelParams(defaultChannel);

                final String gcmSenderId = (String)defaultParams.get("kPSCGCMSenderId");
                final String gcmAppId = (String)defaultParams.get("kPSCGCMAppId");

                bj.d_2 deviceTokenTask = new bj.d_2<>();

                Context context = AppContext.application();

                if (context != null)
                {
                    String storedToken = PrefsStore.get("kPSCGCMDeviceToken");
                    if (TextUtils.isEmpty(storedToken))
                    {
                        // Without both an app id and a sender id for the default channel, no fetch
                        // starts and deviceTokenTask receives no token on this path.
                        if (gcmAppId != null && gcmSenderId != null)
                        {
                            final p8.c_2 firebaseApp = this.getFirebaseApp(defaultChannel);

                            // Notification channels exist from API 26; one is created with the
                            // package name as id and the app label as name before the token fetch.
                            if (Build.VERSION.SDK_INT >= 26)
                            {
                                PackageManager pm = PushRegistrar.context.getPackageManager();
                                ApplicationInfo ai = null;
                                // A failed lookup leaves ai null, which skips channel creation but
                                // not the token fetch.
                                try {
                                    ai = pm.getApplicationInfo(PushRegistrar.context.getApplicationInfo().packageName, 0);
                                } catch (Exception e) {
                                }
                                if (ai != null)
                                {
                                    String notificationTitle = (String) pm.getApplicationLabel(ai);

                                    NotificationChannel notificationChannel = new NotificationChannel(AppContext.packageName(), notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
                                    NotificationManager notificationManager = PushRegistrar.context.getSystemService(NotificationManager.class);
                                    if (notificationManager != null)
                                    {
                                        notificationManager.createNotificationChannel(notificationChannel);
                                    }
                                }
                            }
                            // The fetch runs through TaskRunner.runInBackground; TokenFetchTask
                            // saves the token and passes it to deviceTokenTask.h, the same call
                            // used for a stored token.
                            TaskRunner.runInBackground(new TokenFetchTask(firebaseApp, gcmSenderId, gcmAppId, deviceTokenTask));
                        }
                    }
                    else
                    {
                        deviceTokenTask.h(storedToken);
                    }
                }
                // Attached on every isNew path that gets here, even when no token was supplied
                // above, such as with a null context.
                deviceTokenTask.a(new TokenCallback(this));

            }
            else
            {
                this.subscribeChannel(channel);
            }

        }
        else
        {
            this.unsubscribeAll();
        }
    }

    /**
     * On the first call or below API 33 register runs directly, since POST_NOTIFICATIONS is a
     * runtime permission only from API 33.
     */
    public final void registerWithPermission(PSCChannel channel, boolean isFirst)
    {
        HashMap<String, String> params = PushRegistrar.getChannelParams(PSCViewer.getInstance().getDefaultChannel());

        String applicationArn = null;
        String senderId = null;

        if (isFirst || Build.VERSION.SDK_INT < 33)
        {
            this.register(channel, params);
        }
        else
        {
            applicationArn = params.get("kPSCApplicationArn");
            senderId = params.get("kPSCGCMSenderId");

            // Unlike register, a missing ARN or sender id here leaves saved state untouched.
            if (applicationArn != null && senderId != null)
            {
                // The permission check needs a PSCProjectFolderActivity as the current activity;
                // with any other or none, this call does nothing.
                PSCProjectFolderActivity activity = ActivityProvider.getActivity() instanceof PSCProjectFolderActivity ? ActivityProvider.getActivity() : null;

                if (activity != null)
                {
                    String permission = "android.permission.POST_NOTIFICATIONS";

                    int granted = z.a_2.a(activity, permission);

                    if (granted == PackageManager.PERMISSION_GRANTED)
                    {
                        this.register(channel, params);
                    }
                    else
                    {
                        // When the permission is not granted, the name goes to
                        // activity.permissionRequester.requestPermission and register is not called here.
                        activity.permissionRequester.requestPermission(permission);
                    }
                }
            }
        }
    }

    /**
     * Runs once an endpoint exists, from CreateEndpointHandler after creation or from
     * TokenCallback when one is already saved; a null channel list does nothing.
     */
    public final void subscribeAllChannels()
    {
        ArrayList<PSCChannel> list = PSCViewer.getInstance().getChannels();
        if (list != null)
        {
            for (PSCChannel channel : list)
            {
                this.subscribeChannel(channel);
            }
        }
    }

    /**
     * Returns without a request for a null channel, no saved endpoint, no topic ARN for the
     * channel, an existing per-channel key, or a null snsClient.
     */
    public final void subscribeChannel(PSCChannel channel)
    {
        if (channel != null)
        {
            String endPoint = PrefsStore.get("kPSCApplicationEndPoint");

            if (endPoint != null)
            {
                HashMap<String, Object> params = PushRegistrar.getChannelParams(channel);
                String topicArn = (String)params.get("kPSCAWSTopicArn");

                if (topicArn != null)
                {
                    // Per-channel key example: channel id 42 gives "kPSCAWSTopicArn-42"; its
                    // presence marks the channel as already subscribed, and unsubscribeChannel
                    // reads it back.
                    String key = String.format("%s-%s", "kPSCAWSTopicArn", channel.getId());
                    String arn = PrefsStore.get(key);

                    if (arn == null)
                    {
                        SubscribeRequest subReq = new SubscribeRequest();
                        subReq.k = endPoint;
                        subReq.j = "application";
                        subReq.i = topicArn;

                        if (this.snsClient != null)
                        {
                            this.snsClient.m(subReq, new AsyncHandler<SubscribeRequest, SubscribeResult>() {
                                @Override
                                public final void a() {
                                    ConfigHolder.getInstance().getClass();
                                }

                                @Override
                                public final void b(AmazonWebServiceRequest request, Serializable serializable) {
                                    SubscribeResult result = (SubscribeResult) serializable;
                                    // The key is written only in this success callback, so until
                                    // it arrives another call for the same channel sends a second
                                    // request.
                                    PrefsStore.put(key, result.h);
                                    ConfigHolder.getInstance().getClass();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing endpoint and ARN lets TokenCallback create a new endpoint, and removing the token
     * leaves none stored; kPSCGCMAppId, saved by TokenFetchTask, is kept.
     */
    public final void unsubscribeAll()
    {
        PrefsStore.remove("kPSCGCMSenderId");
        PrefsStore.remove("kPSCGCMDeviceToken");
        PrefsStore.remove("kPSCApplicationArn");
        PrefsStore.remove("kPSCApplicationEndPoint");

        ArrayList<PSCChannel> list = PSCViewer.getInstance().getChannels();
        if (list != null)
        {
            for (PSCChannel channel : list)
            {
                this.unsubscribeChannel(channel);
            }
        }
    }

    public final void unsubscribeChannel(PSCChannel channel)
    {
        if (channel != null)
        {
            String key = String.format("%s-%s", "kPSCAWSTopicArn", channel.getId());
            String arn = PrefsStore.get(key);
            if (arn != null)
            {
                UnsubscribeRequest unSubReq = new UnsubscribeRequest();
                unSubReq.i = arn;
                // The key is dropped before sending and whatever the outcome or snsClient, so a
                // failed request is not repeated and the channel can subscribe again later.
                PrefsStore.remove(key);

                if (this.snsClient != null)
                {
                    this.snsClient.n(unSubReq, new AsyncHandler<UnsubscribeRequest, Void>() {
                        @Override
                        public final void a() {
                            ConfigHolder.getInstance().getClass();
                        }

                        @Override
                        public final void b(AmazonWebServiceRequest request, Serializable serializable) {
                            ConfigHolder.getInstance().getClass();
                        }
                    });
                }
            }
        }
    }
}
