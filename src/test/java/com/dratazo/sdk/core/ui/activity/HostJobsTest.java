/*
 * Runs timing and lifecycle checks from the app's start on a publication generated per test,
 * host-check. Its project holds a text unit, a timer, a vector animation, an audio unit, a world
 * pager, a video player, a pop-up opener and a full-screen video. setUp writes that project, an
 * animation file, a generated WAV and a copied video into a temporary content root next to the
 * stub channel and user lists, then builds an AppDriver on it. Unit handlers push entries onto
 * window.log in the script runtime. timesOf polls that log and records the real milliseconds each
 * entry took to appear, and the tests hold these times to wide ranges.
 */
package com.dratazo.sdk.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.dataprovider.AnimationView;
import component.FullVideoView;
import start.AppDriver;

/**
 * Jobs that rest on what the host does (time passes, frames are drawn, media play, finished screens go away), run
 * from the app's start on a publication of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    /**
     * Backquotes stand for double quotes and are swapped in by write, so the JSON needs no
     * escaping. Folder main holds the units under test. Tapping boat plays the clock and springs
     * boat's opacity, and the clock runs 0.6 s with a marker at 0.3 s. pA and pB, listed in
     * viewFolderIds, hold worlds wA and wB, whose unload and load events write log entries.
     */
    private static final String PROJECT = "[{`viewFolderIds`: [`pA`, `pB`], `worldIds`: {`pA`: [`wA`], `pB`: [`wB`]}, `folders`: ["
            + "{`_id`: `main`, `data`: {`width`: 360, `height`: 640}, `units`: ["
            + "{`_id`: `root`, `type`: `root`, `stype`: `root`, `values`: {`transform`: {`left`: 0, `top`: 0, `width`: 360, `height`: 640}}},"
            + "{`_id`: `boat`, `parent`: `root`, `zIndex`: 1, `type`: `primitive`, `stype`: `Text`, `properties`: {`text`: `Boat`},"
            + " `values`: {`transform`: {`left`: 0, `top`: 0, `width`: 360, `height`: 60}}, `events`: {`OBJECT_TAP`:"
            + " `core.callUnitMethod('clock', 'play'); core.animate({boat: [{property: 'opacity', value: 0.5}]}, 0.3,"
            + " {springTension: 200, springDamping: 0.7}, function () { " + log("spring") + " });`}},"
            + "{`_id`: `clock`, `type`: `primitive`, `stype`: `timer`, `values`: {`duration`: 0.6, `markers`: {`half`: {`data`: 0.3}}},"
            + " `events`: {`MARKER`: `" + log("marker") + "`, `OBJECT_END`: `" + log("timer end") + "`}},"
            + "{`_id`: `anim`, `parent`: `root`, `zIndex`: 2, `type`: `primitive`, `stype`: `bodymovin`, `properties`: {`source`:"
            + " {`data`: `anim.json`}, `speed`: 1, `loop`: 2}, `values`: {`transform`: {`left`: 0, `top`: 60,"
            + " `width`: 60, `height`: 60}}, `events`: {`OBJECT_END`: `" + log("animation end") + "`}},"
            + "{`_id`: `sound`, `type`: `primitive`, `stype`: `audio`, `properties`: {`source`: {`data`: `sound.wav`},"
            + " `autoPlay`: true}, `values`: {`hidden`: false}, `events`: {`OBJECT_END`: `" + log("sound end") + "`}},"
            + "{`_id`: `world`, `parent`: `root`, `zIndex`: 3, `type`: `unit`, `stype`: `TMWorld`, `values`: {`transform`:"
            + " {`left`: 0, `top`: 320, `width`: 360, `height`: 320}}},"
            + "{`_id`: `clip`, `parent`: `root`, `zIndex`: 4, `type`: `primitive`, `stype`: `videoplayer`, `values`: {`transform`:"
            + " {`left`: 60, `top`: 60, `width`: 160, `height`: 90}, `source`: {`data`: `clip.mp4`}}, `events`: {`OBJECT_END`: `" + log("video end") + "`}},"
            + "{`_id`: `opener`, `type`: `unit`, `stype`: `popUpRootStateStack`},"
            + "{`_id`: `wide`, `type`: `primitive`, `stype`: `video`, `values`: {`source`: {`data`: `clip.mp4`}}}]},"
            + "{`_id`: `pA`, `data`: {`width`: 360, `height`: 320}, `units`: [{`_id`: `wA`, `world`: true, `type`: `unit`, `stype`: `unit`,"
            + " `events`: {`WORLD_UNLOADED`: `" + log("A unloaded") + "`}},"
            + " {`_id`: `tA`, `parent`: `wA`, `type`: `primitive`, `stype`: `Text`, `properties`: {`text`: `World A`}}]},"
            + "{`_id`: `pB`, `data`: {`width`: 360, `height`: 320}, `units`: [{`_id`: `wB`, `world`: true, `type`: `unit`, `stype`: `unit`,"
            + " `events`: {`WORLD_LOADED`: `" + log("B loaded") + "`}}]}]}]";

    /** A handler that adds the entry to the script's log. */
    private static String log(String entry) {
        // window.log is created on first use, so entries from every handler collect in one array
        // in firing order. The entry is pasted inside single quotes and must not contain one.
        return "window.log = window.log || []; window.log.push('" + entry + "');";
    }

    /**
     * A new temporary folder for each test is the app's content root, so files written in one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder content = new TemporaryFolder();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The channel and user lists are copied unchanged from the stub content, and only the
        // publication folder beside them is generated.
        for (String name : new String[] {"channels.json", "users.json"}) {
            Files.copy(new File("stubs/content", name).toPath(), new File(content.getRoot(), name).toPath());
        }
        // The publication lists both the samples and archive channels. The link opens it from
        // samples, and the list test finds it in archive.
        File publication = content.newFolder("publications", "host-check");
        write(publication, "publication.json", "{`id`: `host-check`, `title`: `Host check`, `channels`: [`samples`, `archive`]}");
        write(publication, "project.json", PROJECT);
        // Frames 0 to 15 at 30 per second make one pass of the vector animation last half a
        // second.
        write(publication, "anim.json", "{`fr`: 30, `ip`: 0, `op`: 15}");
        // A second of silence at 8 kHz.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), new AudioFormat(8000, 8, 1, true, false), 8000),
                AudioFileFormat.Type.WAVE, new File(publication, "sound.wav"));
        // A video of two seconds.
        Files.copy(new File("stubs/content/publications/media-sample/video.mp4").toPath(), new File(publication, "clip.mp4").toPath());
        // The driver is built last, once every file is in place under the root.
        app = new AppDriver(content.getRoot());
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        app.stop();
    }

    private static void write(File folder, String name, String text) throws IOException {
        // Every backquote becomes a double quote before the text is written as UTF-8, which is how
        // PROJECT and the other literals turn into JSON.
        Files.write(new File(folder, name).toPath(), text.replace('`', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the publication from a link, as a phone does. */
    private PSCProjectFolderActivity open() {
        // The link names both the channel and the publication. As the back test shows, the folder
        // screen opened this way has nothing under it.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("viewer://open?channel_id=samples&publication_id=host-check")));
        return folder();
    }

    private PSCProjectFolderActivity folder() {
        // The lambda gives null until the front activity is a folder screen whose manager is set,
        // and waits up to 20 s, so callers never get a folder without a manager.
        return app.waitFor(() -> app.front() instanceof PSCProjectFolderActivity
                && ((PSCProjectFolderActivity) app.front()).manager != null ? (PSCProjectFolderActivity) app.front() : null, 20000);
    }

    private static String log(PSCProjectFolderActivity folder) {
        // Serialises the log to a JSON string that timesOf searches with contains. The result is
        // "[]" while no handler has run.
        return String.valueOf(folder.manager.runtime.executeScript("JSON.stringify(window.log || [])"));
    }

    /** Real milliseconds from now until each entry is in the script's log. */
    private Map<String, Long> timesOf(PSCProjectFolderActivity folder, String... entries) {
        // Timing starts when this method is called, just after the test's action, and uses the
        // monotonic nanosecond clock converted to milliseconds.
        long start = System.nanoTime();
        Map<String, Long> times = new HashMap<>();
        app.waitFor(() -> {
            for (String entry : entries) {
                // An entry keeps the first time it was seen, and one poll may record several. The
                // match is a substring search of the whole JSON text.
                if (!times.containsKey(entry) && log(folder).contains(entry)) {
                    times.put(entry, (System.nanoTime() - start) / 1000000);
                }
            }
            // The wait ends once every requested entry has a time, or after 10 s.
            return times.size() == entries.length;
        }, 10000);
        return times;
    }

    private static void assertBetween(long low, long high, long value) {
        // A failure shows the value and range, such as "2600 not in 100..2500".
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    @Test
    public void aTappedSpringAnimationAndATimerEndByThemselvesAtAboutTheirTimes() {
        PSCProjectFolderActivity folder = open();
        // With the clock at 0.6 s and its marker at 0.3 s, the marker is expected from 250 ms and
        // the end from 550 ms. The spring has no set length, so it gets a wide range.
        AppDriver.tap(folder.getWindow().getDecorView(), "Boat");
        Map<String, Long> times = timesOf(folder, "spring", "marker", "timer end");
        assertBetween(100, 2500, times.get("spring"));
        assertBetween(250, 1500, times.get("marker"));
        assertBetween(550, 2000, times.get("timer end"));
    }

    @Test
    public void aTimerSetWhileStoppedPlaysOnFromThatTimeAfterAPause() {
        PSCProjectFolderActivity folder = open();
        // The time is set to 0.4 s, past the 0.3 s marker, then the clock is paused and played
        // again. The log is cleared just before play, so a marker entry after this would mean play
        // went back before 0.4.
        folder.manager.evaluateScript("core.setUnitProperty('clock', 'time', 0.4); core.callUnitMethod('clock', 'pause');"
                + " window.log = []; core.callUnitMethod('clock', 'play')", null);
        timesOf(folder, "timer end");
        assertFalse(log(folder), log(folder).contains("marker"));
    }

    @Test
    public void aVectorAnimationEndsOnlyAfterItsLoopsHavePlayed() {
        PSCProjectFolderActivity folder = open();
        app.waitFor(() -> ((AnimationView) folder.manager.getUnit("anim")).frameCount > 0, 10000);
        // Play is sent only once frameCount is above zero. With loop 2, three passes of half a
        // second take 1.5 s, so the end is expected from 1400 ms.
        folder.manager.evaluateScript("core.callUnitMethod('anim', 'sendEvent', ['play'])", null);
        // Three passes of 15 frames at 30 frames a second.
        assertBetween(1400, 3500, timesOf(folder, "animation end").get("animation end"));
    }

    @Test
    public void aSoundPlaysForItsFilesDurationAndEnds() {
        PSCProjectFolderActivity folder = open();
        // The sound has autoPlay, so no script starts it. The test waits for isPlaying, checks the
        // 1 s duration matches the WAV written in setUp, then waits for position to pass 0.2 s
        // before waiting for the end entry.
        app.waitFor(() -> folder.manager.getUnitProperty("sound", "isPlaying"), 5000);
        assertEquals(1f, folder.manager.getUnitProperty("sound", "duration"));
        app.waitFor(() -> (Float) folder.manager.getUnitProperty("sound", "position") > 0.2f, 5000);
        timesOf(folder, "sound end");
    }

    @Test
    public void aVideoPlaysForItsFilesDurationAndEnds() {
        PSCProjectFolderActivity folder = open();
        // togglePlayPause starts the clip. The copied file lasts two seconds, so the end entry is
        // expected between 1 and 4 s after position passes 0.2 s.
        folder.manager.evaluateScript("core.callUnitMethod('clip', 'togglePlayPause')", null);
        app.waitFor(() -> (Float) folder.manager.getUnitProperty("clip", "position") > 0.2f, 5000);
        assertBetween(1000, 4000, timesOf(folder, "video end").get("video end"));
    }

    @Test
    public void backClosesAShownFullScreenVideoAndTheFolderStays() {
        PSCProjectFolderActivity folder = open();
        FullVideoView wide = (FullVideoView) folder.manager.getUnit("wide");
        // Two rounds of open and back check that the full-screen video can be shown again after
        // back closed it once.
        for (int open = 0; open < 2; open++) {
            folder.manager.evaluateScript("core.callUnitMethod('opener', 'open', ['wide'])", null);
            app.waitFor(() -> AppDriver.dialog() != null, 5000);
            app.back();
            // Waits for the unit to drop its dialog and steps the driver once more before checking
            // the folder is still in front, showing back went to the dialog and not the activity.
            app.waitFor(() -> wide.dialog == null, 5000);
            app.step();
            assertEquals(folder, app.front());
        }
    }

    @Test
    public void aSwipedWorldPagerSettlesOnTheNextWorld() {
        PSCProjectFolderActivity folder = open();
        // Drags the World A text 200 pixels to the left. The pager counts as settled once wA has
        // logged its unload and wB its load, in either order.
        app.drag(folder.getWindow().getDecorView(), "World A", -200, 0);
        timesOf(folder, "A unloaded", "B loaded");
    }

    /** The folder screen once the publication screen under it has gone, as when a user can press back. */
    private PSCProjectFolderActivity shownFolder() {
        PSCProjectFolderActivity folder = folder();
        // Waits until the publication screen is destroyed, not just finishing, before the folder
        // is handed back.
        app.waitFor(() -> app.last(PublicationActivity.class).isDestroyed(), 5000);
        return folder;
    }

    @Test
    public void backOnTheFolderGoesBackToTheListOrLeavesTheAppWhenNothingIsUnder() {
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("viewer://open?channel_id=samples&publication_id=host-check")));
        // Opened from a link, the folder has nothing under it, so back leaves the app and the
        // driver reports no front activity.
        shownFolder().onBackPressed();
        app.waitFor(() -> app.front() == null, 5000);

        // The second half starts from the archive channel's list, which host-check also belongs
        // to.
        app.launch(new Intent().putExtra("ext_channel_id", "archive").putExtra("skipLinkMetadata", true));
        PublicationsActivity list = app.waitFor(() -> app.front() instanceof PublicationsActivity ? (PublicationsActivity) app.front() : null, 10000);
        app.waitFor(() -> AppDriver.findText(list.getWindow().getDecorView(), "Host check"), 10000);
        AppDriver.tap(list.getWindow().getDecorView(), "Host check");
        PSCProjectFolderActivity folder = shownFolder();
        // The number of activities built so far is kept, so the test can show that back returns to
        // the existing list without a new one being created.
        int built = app.activities.size();
        folder.onBackPressed();
        app.waitFor(() -> folder.isDestroyed(), 5000);
        // Stepping the driver for a whole second gives any late launch time to show up before the
        // count is compared.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            app.step();
        }
        assertEquals(list, app.front());
        assertEquals(built, app.activities.size());
    }
}
