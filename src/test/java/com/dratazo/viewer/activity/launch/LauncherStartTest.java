/*
 * Drives the launcher activity under Robolectric through an AppDriver built over the stub content
 * folder, and checks where each kind of start lands: the default channel's list, a dialog for an
 * empty channel, a sign-in link, or a linked publication. Each test gets a fresh driver in setUp
 * and stops it in tearDown. Waits poll a condition up to a millisecond timeout instead of
 * sleeping. Channel and user state are read back from the PSCViewer singleton, and sync counts
 * come from the request paths the driver's server recorded.
 */
package com.dratazo.viewer.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.launch.PreferencesStore;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("stubs/content"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void defaultChannelWithSeveralPublicationsOpensTheList() {
        // A plain launcher intent carries no channel extra, so the default "main" channel is
        // expected, which holds three publications in the stub content.
        LauncherActivity launcher = app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        PublicationsActivity list = app.waitFor(() -> app.last(PublicationsActivity.class), 10000);

        assertEquals("main", PSCViewer.getInstance().getCurrentChannel().getId());
        assertEquals(3, PSCViewer.getInstance().getCurrentChannel().getPublications().size());
        // The launcher hands off to the list and finishes itself instead of staying on the back
        // stack.
        assertTrue(launcher.isFinishing());
        // Titles load after the list screen appears, so this waits for the text rather than
        // asserting it at once.
        app.waitFor(() -> AppDriver.texts(list).contains("Town History"), 5000);
    }

    @Test
    public void channelWithoutPublicationsOffersRetryAndTheDefaultChannel() {
        // skipLinkMetadata makes the start go straight to the named channel "empty".
        app.launch(new Intent().putExtra("ext_channel_id", "empty").putExtra("skipLinkMetadata", true));
        Dialog first = app.waitFor(AppDriver::dialog, 10000);
        // Order matters: the message comes first, then the two buttons in the order the view tree
        // lists them.
        assertEquals(List.of("This channel has no publications.", "Open default channel", "Retry"), texts(first));

        AppDriver.tap(first.getWindow().getDecorView(), "Retry");
        // A retry must produce a new dialog object; comparing against first keeps the wait from
        // returning the dismissed one.
        Dialog second = app.waitFor(() -> AppDriver.dialog() != first ? AppDriver.dialog() : null, 10000);
        assertEquals("This channel has no publications.", texts(second).get(0));

        AppDriver.tap(second.getWindow().getDecorView(), "Open default channel");
        app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
        assertEquals("main", PSCViewer.getInstance().getCurrentChannel().getId());
    }

    @Test
    public void secondStartWithinAMinuteDoesNotSyncAgain() {
        // Three starts in a row. The first syncs, and the second comes within a minute and reuses
        // that sync. Before the third, the stored timestamp for "main" is pushed back so a second
        // sync is due.
        for (int start = 1; start <= 3; start++) {
            if (start == 3) {
                // The stored time is in seconds, so milliseconds are divided by 1000; 61 seconds
                // is just past the one-minute window.
                long minuteAndSecondAgo = System.currentTimeMillis() / 1000 - 61;
                PreferencesStore.prefs.edit().putLong("main", minuteAndSecondAgo).commit();
            }
            // This is an effectively final copy of the counter for the lambda; each start adds one
            // PublicationsActivity, so after start n there are n.
            int lists = start;
            app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            app.waitFor(() -> app.activities.stream().filter(PublicationsActivity.class::isInstance).count() == lists, 10000);
            long syncs = app.server.requests.stream().filter("/channels/main/publications.json"::equals).count();
            // Counts build up over the whole test: 1 after the first and second starts, 2 after
            // the third.
            assertEquals(start == 3 ? 2 : 1, syncs);
        }
    }

    @Test
    public void relaunchWithNoActivityOpenStartsTheLauncher() {
        // Called statically with no activity running, so the launcher has to start without an
        // activity context.
        LauncherActivity.launchFromChannel(null, false);
        app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
    }

    @Test
    public void magicTokenLinkSignsInAndOpensTheListUnlessTheTokenIsUnknown() {
        // With an unknown token the launcher finishes without signing in, so there is no current
        // user.
        LauncherActivity refused = app.launch(magicLink("not-a-token"));
        app.waitFor(refused::isFinishing, 10000);
        assertEquals(null, PSCViewer.getInstance().getCurrentUser());

        LauncherActivity accepted = app.launch(magicLink("magic-reader-token"));
        PublicationsActivity list = app.waitFor(() -> app.last(PublicationsActivity.class), 10000);

        assertTrue(accepted.isFinishing());
        // Only the accepted link opened a list; the refused one opened none.
        assertEquals(1, app.activities.stream().filter(PublicationsActivity.class::isInstance).count());
        assertEquals("reader@example.com", PSCViewer.getInstance().getCurrentUser().getEmail());
        app.waitFor(() -> AppDriver.texts(list).contains("City Walks"), 5000);
    }

    @Test
    public void linkedPublicationOpensOnlyWhenItIsInTheChannel() {
        app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
        // From here the driver follows only LauncherActivity starts, so the PublicationActivity
        // start is recorded but not run, and linkedPublication can read its intent.
        app.follows = name -> name.equals(LauncherActivity.class.getName());

        assertEquals("town-history", linkedPublication("viewer://open?channel_id=main&publication_id=town-history"));
        // The "single" channel does not hold city-walks, so the launcher opens festival-guide from
        // that channel instead.
        assertEquals("festival-guide", linkedPublication("viewer://open?channel_id=single&publication_id=city-walks"));
    }

    /** The publication the launcher opens for the link. */
    private String linkedPublication(String link) {
        // Counts the intents already started so the wait picks up the first one this launch adds,
        // at index started.
        int started = app.startedIntents.size();
        app.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        Intent opened = app.waitFor(() -> app.startedIntents.size() > started ? app.startedIntents.get(started) : null, 10000);
        assertEquals(PublicationActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("ext_publication_id");
    }

    private static Intent magicLink(String token) {
        // The token is appended as the last path segment of the sign-in callback path.
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("viewer://open/__MagicTokenCallback_signin/" + token));
    }

    /**
     * Collects a dialog's texts in the order AppDriver.collect walks its view tree.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        AppDriver.collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }
}
