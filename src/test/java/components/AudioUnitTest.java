/*
 * Plays an audio unit over Robolectric's shadow MediaPlayer, with the media info for sound.wav
 * registered at 3000 ms. It checks what the script sees as the sound plays, pauses, changes volume
 * and rate, animates, relaunches in a loop, stops and ends. Positions are in seconds and measured
 * from the unit's startTime of 0.5, and MediaScene.idle is called between steps before each
 * reading.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.dataprovider.MediaScene;
import util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class AudioUnitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void soundPlaysPausesRelaunchesLoopsAndEnds() throws Exception {
        // Paths resolve under the temporary folder, so the registered data source matches the one
        // the unit opens.
        PathUtils.folder = folder.getRoot();
        // The shadow needs media info for that source: a 3000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PathUtils.toLocalPath("sound.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `sound`, `type`: `primitive`, `stype`: `audio`,"
                + " `properties`: {`source`: {`data`: `sound.wav`}, `startTime`: 0.5}, `values`: {`maxRate`: 1.5},"
                + " `events`: {`OBJECT_PAUSED`: `log.push('paused')`, `OBJECT_END`: `log.push('end')`}}]");
        AudioComponent sound = (AudioComponent) scene.unit("sound");

        scene.run("core.callUnitMethod('sound', 'play')");
        MediaScene.idle(0);
        assertEquals(true, scene.get("sound", "isPlaying"));
        // A 3000 ms duration is reported as 3 seconds.
        assertEquals(3f, scene.get("sound", "duration"));
        MediaScene.idle(1000);
        // Playback starts at startTime 0.5, so 1 second later the position is 1.5.
        assertEquals(1.5f, (Float) scene.get("sound", "position"), 0.05f);

        scene.run("core.callUnitMethod('sound', 'pause')");
        assertEquals("[\"paused\"]", scene.log());
        assertEquals(false, scene.get("sound", "isPlaying"));

        scene.run("core.setUnitProperty('sound', 'volume', 0.4); core.setUnitProperty('sound', 'rate', 2)");
        assertEquals(0.4f, shadowOf(sound.player).getLeftVolume(), 0.001f);
        // The requested rate of 2 is capped at maxRate 1.5.
        assertEquals(1.5f, sound.rate, 0.001f);
        scene.run("core.animate({sound: [{property: 'volume', value: 1}]}, 0.2)");
        // 400 ms is longer than the 0.2 animation, so the volume has reached its target of 1.
        MediaScene.idle(400);
        assertEquals(1f, shadowOf(sound.player).getLeftVolume(), 0.001f);

        scene.run("core.setUnitProperty('sound', 'isLoop', true); core.callUnitMethod('sound', 'relaunch')");
        MediaScene.idle(0);
        assertEquals(true, scene.get("sound", "isPlaying"));
        // relaunch restarts from startTime 0.5.
        assertEquals(0.5f, (Float) scene.get("sound", "position"), 0.05f);
        assertTrue(sound.player.isLooping());

        MediaScene.idle(600);
        scene.run("core.callUnitMethod('sound', 'stop')");
        MediaScene.idle(0);
        // stop also returns the position to startTime.
        assertEquals(0.5f, (Float) scene.get("sound", "position"), 0.05f);
        scene.run("core.setUnitProperty('sound', 'isLoop', false); core.callUnitMethod('sound', 'play')");
        // 3000 ms is more than the 2.5 seconds left after 0.5, so the sound ends and "end" is
        // logged once.
        MediaScene.idle(3000);
        assertEquals("[\"paused\",\"end\"]", scene.log());
        // Once the sound has ended, the syncable values hold a position of 100, on a different
        // scale from the script's positions in seconds.
        assertEquals(100f, sound.getSyncable().values.get("position"), 0.01f);
        assertEquals(false, scene.get("sound", "isPlaying"));
    }
}
