/*
 * Builds a MediaScene in a temporary folder from one scene description string and drives its units
 * through script calls. The listener handlers push entries onto a shared script array, log, and
 * scene.log() returns that array, so each assertion checks the whole sequence of events so far.
 * The scene covers a screenshot of a shape, vibration, a LOG event, project pause and resume,
 * synchronized timers, the idle event and local resources.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.dataprovider.MediaScene;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ListenerUnitsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void screenshotVibrationLogAndListenersReachTheScript() throws Exception {
        MediaScene scene = new MediaScene(folder.getRoot(), "["
                + "{`_id`: `box`, `type`: `primitive`, `stype`: `shape`, `values`: {`background`: {`color`: `#FF0000`}}},"
                + "{`_id`: `shot`, `type`: `primitive`, `stype`: `screenshot`, `values`: {`target`: `box`},"
                + " `functions`: {`capturedPhoto`: `log.push('photo ' + args[0])`}},"
                + "{`_id`: `a`, `type`: `primitive`, `stype`: `timer`, `values`: {`duration`: 1}},"
                + "{`_id`: `b`, `type`: `primitive`, `stype`: `timer`, `values`: {`duration`: 1}},"
                + "{`_id`: `synchroListener`, `stype`: `listener`, `values`: {`observableUnits`: {`a`: [`time`], `b`: [`time`]}},"
                + " `events`: {`SYNCHRONIZE`: `if (log.indexOf('sync ' + args[0]) < 0) log.push('sync ' + args[0])`}},"
                + "{`_id`: `projectListener`, `stype`: `listener`, `events`: {`PROJECT_RESUMED`: `log.push('resumed')`,"
                + " `PROJECT_PAUSED`: `log.push('paused')`}},"
                + "{`_id`: `idleListener`, `stype`: `listener`, `properties`: {`idleTime`: 1}, `events`: {`IDLE`: `log.push('idle')`}},"
                + "{`_id`: `logListener`, `stype`: `listener`, `events`: {`LOG`: `log.push(args[0].message)`}},"
                + "{`_id`: `localResourcesListener`, `stype`: `listener`,"
                + " `events`: {`LOCAL_RESOURCES`: `log.push(Object.keys(args[0]).length + ' resources')`}}]");

        // Gives the shape an exact 20 by 20 size and layout so the screenshot has pixels to
        // capture.
        View box = (View) scene.unit("box");
        box.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 20, 20);
        scene.run("core.callUnitMethod('shot', 'capturePhoto')");
        // The photo is the third log entry, because two LOCAL_RESOURCES entries come first.
        String photo = (String) scene.manager.runtime.executeScript("log[2]");
        // The name after the "photo " prefix is appended to the preference store's directory, and
        // that file must not be empty.
        assertTrue(photo, new File(PreferenceStore.getDirectory() + photo.substring("photo ".length())).length() > 0);
        // The resource count is reported twice, 0 then 1, before the photo entry.
        assertEquals("[\"0 resources\",\"1 resources\",\"" + photo + "\"]", scene.log());

        scene.run("core.callUnitMethod('projectListener', 'vibrate', ['120'])");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The string argument "120" reaches the vibrator as 120 ms.
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        scene.run("core.callUnitMethod('logListener', 'log', [{level: 'warn', message: 'hello'}])");

        // Setting up and then pausing an activity produces the "resumed" and "paused" entries.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        scene.run("core.callUnitMethod('a', 'play')");
        // 1500 ms is longer than the 1-second idleTime, so the idle listener fires. Only a was
        // played, yet b's time must match it within 0.1 through the listener that observes both.
        MediaScene.idle(1500);
        assertEquals((Double) scene.get("a", "time"), (Double) scene.get("b", "time"), 0.1);
        // "sync a" appears only once, because the handler pushes it only when it is absent.
        assertEquals("[\"0 resources\",\"1 resources\",\"" + photo + "\",\"hello\",\"resumed\",\"paused\",\"sync a\",\"idle\"]",
                scene.log());
    }
}
