/*
 * Drives the app through AppDriver against a channels.json in a temporary content folder, and
 * judges push registration by what lands in PrefsStore and in the static endpoint and subscription
 * collections of AmazonSNSAsyncClient. Static state is reset before each test so it starts like a
 * fresh install, and newProcess is reused mid-test to act as a restart that keeps stored values.
 * Registration finishes on other threads, so tests poll with waitFor or settle.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Looper;

import androidx.lifecycle.AppContext;

import app.security.SecurePrefs;

import channels.ChannelModelStore;

import com.amazonaws.services.sns.AmazonSNSAsyncClient;
import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCViewer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {
    /**
     * Tokens and expected ARNs are this prefix plus a suffix, so app/GCM/viewer gives the
     * application ARN and main-news the main topic.
     */
    private static final String ACCOUNT = "arn:aws:sns:eu-west-1:123456789012:";
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        File content = folder.newFolder("content");
        // Main is the default and alone has a GCM entry and a topic, second has only a topic, and
        // quiet has no tokens, so a full sync should subscribe two topics and store nothing for
        // quiet.
        Files.write(new File(content, "channels.json").toPath(), ("[{\"id\":\"main\",\"name\":\"Main\",\"default\":true,"
                + "\"tokens\":{\"GCM\":[{\"token\":\"" + ACCOUNT + "app/GCM/viewer\",\"senderId\":\"4242\","
                + "\"appId\":\"1:4242:android:abc\",\"apiKey\":\"key\",\"projectId\":\"viewer\"}],"
                + "\"topic\":[{\"token\":\"" + ACCOUNT + "main-news\"}]}},"
                + "{\"id\":\"second\",\"name\":\"Second\",\"tokens\":{\"topic\":[{\"token\":\"" + ACCOUNT + "second-news\"}]}},"
                + "{\"id\":\"quiet\",\"name\":\"Quiet\"}]").getBytes(StandardCharsets.UTF_8));
        // Static state outlives a test in the same JVM, so it is reset here and the collections
        // below are emptied, keeping the size checks to this test's own calls.
        newProcess();
        p8.c_2.k.clear();
        AmazonSNSAsyncClient.endpoints.clear();
        AmazonSNSAsyncClient.subscriptions.clear();
        app = new AppDriver(content);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static void newProcess() {
        // The next getInstance builds fresh objects, as after a restart; PrefsStore is not
        // cleared, and the first test's restart check relies on its values surviving.
        PushRegistrar.instance = null;
        ChannelModelStore.instance = null;
        SecurePrefs.encryptedPrefs = null;
    }

    /**
     * Initializes the viewer and polls for up to 5 s until a default channel exists, then returns
     * it.
     */
    private PSCChannel loadChannels() {
        PSCViewer.getInstance().initialize(null, null);
        return app.waitFor(() -> PSCViewer.getInstance().getDefaultChannel(), 5000);
    }

    /** Runs the app until its main thread has been idle for 300 ms (3 s at most). */
    private void settle() {
        long end = System.currentTimeMillis() + 3000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            // The non-short-circuit | makes app.step() run on every pass, even while the looper is
            // busy; either kind of activity restarts the quiet period.
            if (!shadowOf(Looper.getMainLooper()).isIdle() | app.step()) {
                quietSince = System.currentTimeMillis();
            }
            SystemClock.sleep(20);
        }
    }

    private boolean subscribed(String channelId) {
        // A channel counts as subscribed once its subscription ARN is stored under this
        // per-channel key.
        return PrefsStore.get("kPSCAWSTopicArn-" + channelId) != null;
    }

    @Test
    public void defaultChannelSyncRegistersSubscribesEveryChannelAndASecondStartReusesIt() {
        // A plain launcher start, with no explicit registration call, is expected to register and
        // subscribe through the default channel sync.
        app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(() -> subscribed("main") && subscribed("second"), 10000);

        String endpoint = PrefsStore.get("kPSCApplicationEndPoint");
        assertEquals(ACCOUNT + "app/GCM/viewer", PrefsStore.get("kPSCApplicationArn"));
        assertTrue(endpoint.startsWith(ACCOUNT + "endpoint/GCM/viewer/"));
        assertNotNull(PrefsStore.get("kPSCGCMDeviceToken"));
        // One device endpoint serves both subscriptions; each subscription maps its ARN to an
        // array holding the topic ARN, then the endpoint, as the next two checks read it.
        assertEquals(1, AmazonSNSAsyncClient.endpoints.size());
        assertEquals(2, AmazonSNSAsyncClient.subscriptions.size());
        assertEquals(ACCOUNT + "second-news", AmazonSNSAsyncClient.subscriptions.get(PrefsStore.get("kPSCAWSTopicArn-second"))[0]);
        assertEquals(endpoint, AmazonSNSAsyncClient.subscriptions.get(PrefsStore.get("kPSCAWSTopicArn-main"))[1]);
        assertNull(PrefsStore.get("kPSCAWSTopicArn-quiet"));
        NotificationManager notifications = AppContext.application().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(AppContext.packageName()));

        String mainArn = PrefsStore.get("kPSCAWSTopicArn-main");
        // Simulated restart: registering again must reuse the stored endpoint and subscription, so
        // both ARNs and both counts stay as before.
        newProcess();
        PushRegistrar.getInstance().registerWithPermission(PSCViewer.getInstance().getDefaultChannel(), true);
        settle();

        assertEquals(endpoint, PrefsStore.get("kPSCApplicationEndPoint"));
        assertEquals(mainArn, PrefsStore.get("kPSCAWSTopicArn-main"));
        assertEquals(1, AmazonSNSAsyncClient.endpoints.size());
        assertEquals(2, AmazonSNSAsyncClient.subscriptions.size());
    }

    @Test
    public void unsubscribeDropsTheSubscriptionsAndTheirKeys() {
        PSCChannel main = loadChannels();
        PushRegistrar registrar = PushRegistrar.getInstance();
        registrar.registerWithPermission(main, true);
        app.waitFor(() -> subscribed("main") && subscribed("second"), 10000);

        // The key is cleared at once, but the SNS removal completes later, hence the wait on the
        // count.
        registrar.unsubscribeChannel(PSCViewer.getInstance().getChannel("second"));
        assertNull(PrefsStore.get("kPSCAWSTopicArn-second"));
        app.waitFor(() -> AmazonSNSAsyncClient.subscriptions.size() == 1, 5000);

        registrar.unsubscribeAll();
        app.waitFor(() -> AmazonSNSAsyncClient.subscriptions.isEmpty(), 5000);
        // unsubscribeAll must drop the device registration keys as well as the topic ARNs.
        for (String key : new String[] {"kPSCAWSTopicArn-main", "kPSCApplicationEndPoint", "kPSCApplicationArn",
                "kPSCGCMDeviceToken", "kPSCGCMSenderId"}) {
            assertNull(key, PrefsStore.get(key));
        }
    }

    @Test
    public void withoutTheNotificationPermissionRegistrationAsksForItFirst() {
        PSCChannel main = loadChannels();
        PSCProjectFolderActivity folder = Robolectric.buildActivity(PSCProjectFolderActivity.class).create().get();

        // With false and no grant, the call only asks for the permission, so no endpoint is
        // created.
        PushRegistrar.getInstance().registerWithPermission(main, false);
        settle();

        assertEquals(POST_NOTIFICATIONS, shadowOf(folder).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(PrefsStore.get("kPSCApplicationEndPoint"));
        assertTrue(AmazonSNSAsyncClient.endpoints.isEmpty());

        // Once granted, the same call goes on to register and subscribe.
        shadowOf(AppContext.application()).grantPermissions(POST_NOTIFICATIONS);
        PushRegistrar.getInstance().registerWithPermission(main, false);
        app.waitFor(() -> subscribed("main") && subscribed("second"), 10000);
    }

    @Test
    public void outdatedPlayServicesOfferTheDialogAndRegisterNothing() {
        PSCChannel main = loadChannels();
        Robolectric.buildActivity(PSCProjectFolderActivity.class).create();
        // Sets installedVersion one below t5.f_2.a; the finally block restores it even if the wait
        // fails, so later tests see the normal value.
        t5.e_2.installedVersion = t5.f_2.a - 1;
        try {
            PushRegistrar.getInstance().registerWithPermission(main, true);
            app.waitFor(() -> ShadowDialog.getLatestDialog(), 5000);
        } finally {
            t5.e_2.installedVersion = t5.f_2.a;
        }
        settle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(PrefsStore.get("kPSCGCMDeviceToken"));
        assertTrue(AmazonSNSAsyncClient.endpoints.isEmpty());
    }
}
