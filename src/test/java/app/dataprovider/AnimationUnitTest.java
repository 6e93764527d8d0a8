/*
 * Writes a small animation file, loads it into a scene unit and drives the unit through its script
 * interface: play, pause, seek, a speed increase and a final play that must run to the end and
 * fire the end event once. Frame data is not ready at once, so the test polls before reading it.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnimationUnitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void animationPlaysPausesSeeksChangesSpeedAndReportsItsEnd() throws Exception {
        Files.write(new File(folder.getRoot(), "anim.json").toPath(),
                "{\"fr\": 30, \"ip\": 0, \"op\": 60, \"w\": 10, \"h\": 10, \"layers\": []}".getBytes(StandardCharsets.UTF_8));
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `anim`, `type`: `primitive`, `stype`: `bodymovin`,"
                + " `properties`: {`source`: {`data`: `anim.json`}, `speed`: 1, `loop`: 0, `autoPlay`: false},"
                + " `events`: {`OBJECT_END`: `log.push('end')`}}]");
        AnimationView animation = (AnimationView) scene.unit("anim");
        // Polls up to 100 times, about one second in all, sleeping and draining the main looper
        // until frameCount is set.
        for (int i = 0; i < 100 && animation.frameCount == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(60, animation.frameCount);
        // Duration follows from the file: op 60 minus ip 0 is 60 frames, and at fr 30 frames per
        // second that is 2000 ms.
        assertEquals(2000, animation.duration);

        scene.run("core.callUnitMethod('anim', 'sendEvent', ['play'])");
        assertEquals(true, scene.get("anim", "isPlaying"));
        scene.run("core.callUnitMethod('anim', 'sendEvent', ['pause'])");
        assertEquals(false, scene.get("anim", "isPlaying"));

        scene.run("core.callUnitMethod('anim', 'sendEvent', ['seek', [{frame: 40}]])");
        assertEquals(40, animation.currentFrame);
        assertEquals(40f, animation.player.getFrame(), 0f);
        scene.run("core.callUnitMethod('anim', 'sendEvent', ['increaseSpeed', [{speed: 1}]])");
        // Raising the starting speed of 1 by 1 gives speed 2, which halves the 2000 ms duration to
        // 1000.
        assertEquals(1000, animation.duration);

        scene.run("core.callUnitMethod('anim', 'sendEvent', ['play'])");
        // 1200 ms of looper time covers the whole 1000 ms run at doubled speed; with loop set to 0
        // the test expects playback stopped and OBJECT_END logged exactly once.
        MediaScene.idle(1200);
        assertEquals(false, scene.get("anim", "isPlaying"));
        assertEquals("[\"end\"]", scene.log());
    }
}
