/*
 * Drives timer units built in a MediaScene, whose MARKER, OBJECT_PAUSED and OBJECT_END handlers
 * push to window.log. The first test covers play, pause, seeking and the end of a one-second
 * timer. The second covers a repeat, playing again after the end, and setting time as a percent.
 * Scripts run at once, and only MediaScene.idle moves playback time forward.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineUnitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void timerPlaysPausesSeeksFiresMarkersAndEnds() throws Exception {
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `timer`, `type`: `primitive`, `stype`: `timer`,"
                + " `values`: {`duration`: 1, `markers`: {`half`: {`data`: 0.5}}},"
                + " `events`: {`MARKER`: `log.push(args[0])`, `OBJECT_PAUSED`: `log.push('paused')`, `OBJECT_END`: `log.push('end')`}}]");

        scene.run("core.callUnitMethod('timer', 'play')");
        assertEquals(true, scene.get("timer", "isPlaying"));
        scene.run("core.callUnitMethod('timer', 'pause')");
        assertEquals(false, scene.get("timer", "isPlaying"));

        // Seeks while paused; no marker lies between 0 and 0.25, so nothing is logged.
        scene.run("core.setUnitProperty('timer', 'time', 0.25)");
        assertEquals(0.25, (Double) scene.get("timer", "time"), 0.001);
        // Going from 0.25 to 0.75 crosses the 0.5 marker and fires half; rewinding back across it
        // fires half again.
        scene.run("core.callUnitMethod('timer', 'forward', [0.5])");
        assertEquals(0.75, (Double) scene.get("timer", "time"), 0.001);
        scene.run("core.callUnitMethod('timer', 'rewind', [0.5])");
        assertEquals(0.25, (Double) scene.get("timer", "time"), 0.001);
        assertEquals("[\"paused\",\"half\",\"half\"]", scene.log());

        scene.run("core.callUnitMethod('timer', 'relaunch')");
        assertEquals(true, scene.get("timer", "isPlaying"));
        scene.run("core.callUnitMethod('timer', 'stop', [true])");
        assertEquals(false, scene.get("timer", "isPlaying"));
        // Empties the log in place, because the handlers push to this same array.
        scene.run("log.length = 0; core.callUnitMethod('timer', 'play')");
        // 1.5 s of looper time passes the 1 s duration, so the timer fires half on the way and
        // then ends.
        MediaScene.idle(1500);
        assertEquals(false, scene.get("timer", "isPlaying"));
        assertEquals("[\"half\",\"end\"]", scene.log());
    }

    @Test
    public void aRepeatedTimerFiresItsMarkerOncePerLoopReplaysFromTheStartAndFollowsAPercentInItsLoop() throws Exception {
        MediaScene scene = new MediaScene(folder.getRoot(), "[{`_id`: `timer`, `type`: `primitive`, `stype`: `timer`,"
                + " `values`: {`duration`: 1, `repeatCount`: 1, `markers`: {`half`: {`data`: 0.5}}},"
                + " `events`: {`MARKER`: `log.push(Math.round(core.getUnitProperty(unit, 'time') * 10))`, `OBJECT_END`: `log.push('end')`}}]");
        scene.run("core.callUnitMethod('timer', 'play')");
        MediaScene.idle(2500);
        // With repeatCount 1 the timer plays twice: the marker fires at time 0.5 in each loop,
        // logged as 5, and then end is logged.
        assertEquals("[5,5,\"end\"]", scene.log());
        scene.run("log.length = 0; core.callUnitMethod('timer', 'play')");
        // Playing after the end fires nothing at once, since no looper time has passed.
        assertEquals("[]", scene.log());

        scene.run("core.callUnitMethod('timer', 'pause'); core.setUnitProperty('timer', 'time', 1.5)");
        TimedTimelineView timer = (TimedTimelineView) scene.unit("timer");
        // 100, taken as a percent of the 1 s duration, puts time at 1.0 once synced, while the
        // syncable keeps the raw 100.
        timer.setPropertyValue("time", 100, false);
        timer.syncToPlayback(false, true);
        assertEquals(1.0, (Double) scene.get("timer", "time"), 0.001);
        assertEquals(100f, timer.getSyncable().values.get("time"), 0.01f);
        timer.setMarkers(null);
        // With markers cleared, setting markers to 50 leaves time at 1.0.
        timer.setPropertyValue("markers", 50, false);
        assertEquals(1.0, (Double) scene.get("timer", "time"), 0.001);
    }
}
