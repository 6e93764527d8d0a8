/*
 * Opens the samples channel through AppDriver, taps the media publication in the list and checks
 * that its video, sequence, animation, timer and sound units run on the folder screen. Each check
 * polls with app.waitFor, and the finally block stops the driver even when an assertion fails.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import components.AudioComponent;
import start.AppDriver;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MediaSampleAppTest {

    @Test
    public void mediaSampleOpensFromTheChannelAndItsUnitsRun() throws Exception {
        AppDriver app = new AppDriver(new File("stubs/content"));
        try {
            // The publication list must show the title before it can be tapped, hence the two
            // waits that follow.
            app.launch(new Intent().putExtra("ext_channel_id", "samples").putExtra("skipLinkMetadata", true));
            PublicationsActivity list = app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
            app.waitFor(() -> AppDriver.findText(list.getWindow().getDecorView(), "Sound, video and timelines"), 10000);
            AppDriver.tap(list.getWindow().getDecorView(), "Sound, video and timelines");
            // Only a folder screen whose manager is set is accepted, since every unit below is
            // read from that manager.
            PSCProjectFolderActivity folder = app.waitFor(() -> {
                PSCProjectFolderActivity last = app.last(PSCProjectFolderActivity.class);
                return last != null && last.manager != null ? last : null;
            }, 20000);

            MediaControls player = (MediaControls) folder.manager.getUnit("player");
            // The video view must point at a file that exists on disk.
            assertTrue(new File(shadowOf(player.videoView).getVideoPath()).isFile());
            assertNotNull(((SequenceAnimationView) folder.manager.getUnit("sequence")).renderer);
            AnimationView animation = (AnimationView) folder.manager.getUnit("anim");
            app.waitFor(() -> animation.frameCount == 60, 10000);
            // The animation ends after its loops and has the sequence pictured.
            app.waitFor(() -> PreferenceStore.getMediaEntries().size() == 1, 10000);
            // The project listener started the timer; its marker made the device vibrate.
            Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // The vibrator must have run for exactly 80 ms, the vibration the timer marker
            // triggers.
            app.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 80, 10000);

            // The control is found by its label; the sound unit must then reach STATE_PLAYING and
            // report isPlaying as true through the manager.
            AppDriver.tap(folder.getWindow().getDecorView(), "Play or pause the sound");
            AudioComponent sound = (AudioComponent) folder.manager.getUnit("sound");
            app.waitFor(() -> sound.state == AudioComponent.STATE_PLAYING, 10000);
            assertEquals(true, folder.manager.getUnitProperty("sound", "isPlaying"));
        } finally {
            app.stop();
        }
    }
}
