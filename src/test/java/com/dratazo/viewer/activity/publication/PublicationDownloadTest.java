/*
 * Tests the publication screen and its hand-off to the folder display. setUp makes the driver
 * follow only LauncherActivity starts, so later starts are recorded in startedIntents rather than
 * run. startSinglePublicationChannel launches the one-publication channel "single" and rebuilds
 * the recorded PublicationActivity intent by hand, which lets each test control that activity's
 * lifecycle. The tests check the download progress texts, the start of PSCProjectFolderActivity,
 * the viewer extension's onFolderDisplayed callback, closing of an earlier folder, and the dialog
 * shown when the stub server refuses a download.
 */
package com.dratazo.viewer.activity.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;
import viewercore.ViewerExtension;

@RunWith(RobolectricTestRunner.class)
public class PublicationDownloadTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("stubs/content"));
        app.follows = name -> name.equals(LauncherActivity.class.getName());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Starts on the one-publication channel and builds the publication screen the launcher starts. */
    private ActivityController<PublicationActivity> startSinglePublicationChannel() {
        app.launch(new Intent().putExtra("ext_channel_id", "single").putExtra("skipLinkMetadata", true));
        // Takes the first recorded start aimed at PublicationActivity; it was recorded but not
        // run, because only the launcher is followed.
        Intent intent = app.waitFor(() -> app.startedIntents.stream()
                .filter(started -> started.getComponent().getClassName().equals(PublicationActivity.class.getName()))
                .findFirst().orElse(null), 10000);
        // The activity is only created, not started, so callers can attach listeners before start
        // and resume trigger the download.
        return Robolectric.buildActivity(PublicationActivity.class, intent).create();
    }

    @Test
    public void opensWithNoActivityOpen() {
        LauncherActivity launcher = app.launch(new Intent().putExtra("ext_channel_id", "single").putExtra("skipLinkMetadata", true));
        // Waits until the launcher is destroyed, so no activity is open when the static launch
        // runs.
        app.waitFor(launcher::isDestroyed, 10000);
        int started = app.startedIntents.size();
        PublicationActivity.launch(PSCViewer.getInstance().getPublication("festival-guide"), false);
        // Passes once any new intent is recorded after the count taken above.
        app.waitFor(() -> app.startedIntents.size() > started, 5000);
    }

    @Test
    public void downloadsWithProgressTextsThenAsksTheViewerToDisplayIt() {
        ActivityController<PublicationActivity> controller = startSinglePublicationChannel();
        // Collects every text the status view takes; the watcher is attached before start() so the
        // first status is not missed.
        final List<String> texts = new ArrayList<>();
        ((TextView) controller.get().findViewById(R.id.viewer_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        PublicationActivity screen = controller.start().resume().get();

        Intent display = app.waitFor(() -> app.startedIntents.stream()
                .filter(started -> started.getComponent().getClassName().equals(PSCProjectFolderActivity.class.getName()))
                .findFirst().orElse(null), 10000);

        assertEquals("festival-guide", display.getStringExtra("publicationId"));
        // containsAll is used rather than equals because other percentages may appear in between;
        // texts.toString() is the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Synchronizing…", "Downloading… (0.0%)",
                "Downloading… (50.0%)", "Downloading… (100.0%)", "Preparing…")));
        // The download must have written project.json into the publication's folder.
        assertTrue(new File(screen.publication.getFolder(), "project.json").isFile());
        // Builds a plain Activity from the display intent, retargeted with setClass, and reports
        // it to the viewer extension as the displayed folder. After that the publication screen
        // must finish, and the viewer must record the publication as displayed.
        Activity folder = Robolectric.buildActivity(Activity.class, new Intent(display).setClass(screen, Activity.class))
                .setup().get();
        ((ViewerExtension) PSCViewer.getInstance()).onFolderDisplayed(folder);
        assertTrue(screen.isFinishing());
        assertEquals(screen.publication, PSCViewer.getInstance().getCurrentDisplayingPublication());
    }

    @Test
    public void anotherPublicationOnScreenIsClosedBeforeTheNewOneIsDisplayed() {
        // Downloads festival-guide through the full lifecycle, which leads to the folder start
        // that folderIntent waits for.
        startSinglePublicationChannel().setup();
        Activity folder = Robolectric.buildActivity(Activity.class, new Intent(folderIntent("festival-guide"))
                .setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName())).setup().get();
        ((ViewerExtension) PSCViewer.getInstance()).onFolderDisplayed(folder);
        // Loads the "main" channel so that city-walks can be fetched from the viewer.
        app.launch(new Intent().putExtra("ext_channel_id", "main").putExtra("skipLinkMetadata", true));
        app.waitFor(() -> PSCViewer.getInstance().getPublication("city-walks"), 10000);

        PublicationActivity.launch(PSCViewer.getInstance().getPublication("city-walks"), false);
        // One step lets the static launch record its start; the last recorded intent is then the
        // new publication screen.
        app.step();
        Intent intent = app.startedIntents.stream().reduce((first, last) -> last).orElseThrow();
        Robolectric.buildActivity(PublicationActivity.class, intent).setup();

        // Waits for the folder start for city-walks; by then the earlier folder must be finishing
        // and no publication counts as displayed.
        folderIntent("city-walks");
        assertTrue(folder.isFinishing());
        assertEquals(null, PSCViewer.getInstance().getCurrentDisplayingPublication());
    }

    /** Waits for the folder activity to be started on that publication. */
    private Intent folderIntent(String publicationId) {
        // Matches both the folder class and the publicationId extra, returning the first such
        // intent and waiting up to 10 seconds.
        return app.waitFor(() -> app.startedIntents.stream()
                .filter(started -> started.getComponent().getClassName().equals(PSCProjectFolderActivity.class.getName())
                        && publicationId.equals(started.getStringExtra("publicationId")))
                .findFirst().orElse(null), 10000);
    }

    @Test
    public void refusedDownloadOffersRetryAndBackToTheChannel() {
        // The stub server is told to fail festival-guide before the screen starts its download.
        app.server.failDownloads("festival-guide");
        startSinglePublicationChannel().setup();

        AlertDialog dialog = app.waitFor(() -> (AlertDialog) AppDriver.dialog(), 10000);

        List<String> texts = new ArrayList<>();
        AppDriver.collect(dialog.getWindow().getDecorView(), texts);
        // The message includes the server's reason and is followed by the two buttons.
        assertEquals(List.of("The publication could not be downloaded. (The server could not answer.)",
                "Back to channel", "Retry"), texts);
        AppDriver.tap(dialog.getWindow().getDecorView(), "Back to channel");
        // "Back to channel" starts a new LauncherActivity as the second followed activity,
        // carrying the channel id and skipLinkMetadata so the launcher reopens "single" directly.
        LauncherActivity relaunched = app.waitFor(() -> app.activities.size() > 1
                ? (LauncherActivity) app.activities.get(1) : null, 5000);
        assertEquals("single", relaunched.getIntent().getStringExtra("ext_channel_id"));
        assertTrue(relaunched.getIntent().getBooleanExtra("skipLinkMetadata", false));
    }
}
