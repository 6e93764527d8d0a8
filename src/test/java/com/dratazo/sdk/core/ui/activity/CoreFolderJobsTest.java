/*
 * Drives the folder screen under Robolectric and checks what the UnitManager does to views,
 * animation groups and script answers. Most tests copy the sample project under a chosen
 * publication id, start PSCProjectFolderActivity directly, and then tap views, run window.core
 * scripts or advance the main looper. One test starts from the channel list through AppDriver
 * instead. A ViewerDelegate writes each displayed, closed, reloading and reloaded callback into a
 * per-test list so that one test can assert their exact order. setUp clears the static PSCViewer
 * instance before registering that delegate on whatever getInstance returns next.
 */
package com.dratazo.sdk.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.SpringForce;

import com.dratazo.sdk.core.ui.manager.UnitManager;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.eclipsesource.v8.V8Object;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dataprovider.SceneNode;
import component.PrimitiveView;
import component.RootView;
import component.TextElement;
import delegates.ViewerDelegate;
import start.AppDriver;
import util.V8Values;
import viewercore.ViewerExtension;

/** The jobs of the folder screen, run on the sample publication through the runtime and UnitManager. */
@RunWith(RobolectricTestRunner.class)
public class CoreFolderJobsTest {
    /**
     * Filled in the order the viewer calls the delegate. JUnit builds a new test instance for each
     * test, so every test starts with this list empty.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback is stored as its kind followed by the publication id, for example "closed
     * core-a", which the back-and-reload test compares against a literal list.
     */
    private final ViewerDelegate recorder = new ViewerDelegate() {
        @Override
        public void onPublicationDisplayed(PSCPublication publication) {
            events.add("displayed " + publication.getId());
        }

        @Override
        public void onPublicationClosed(PSCPublication publication) {
            events.add("closed " + publication.getId());
        }

        @Override
        public void onPublicationReloading(PSCPublication publication) {
            events.add("reloading " + publication.getId());
        }

        @Override
        public void onPublicationReloaded(PSCPublication publication) {
            events.add("reloaded " + publication.getId());
        }
    };

    /**
     * getInstance is called every time rather than cached, so the instance created after setUp
     * clears the field is the one used for publicationFor and the delegate hooks.
     */
    private ViewerExtension viewer() {
        return (ViewerExtension) PSCViewer.getInstance();
    }

    @Before
    public void setUp() {
        // Dropping the static instance keeps publications and delegates from an earlier test out
        // of this one's event list.
        PSCViewer.instance = null;
        viewer().addPublicationDelegate(recorder);
    }

    @After
    public void tearDown() {
        // Unhooks the recorder so the viewer stops writing into this test's list once the test
        // ends.
        viewer().removePublicationDelegate(recorder);
    }

    /** Puts the sample publication's files in place under the given id and opens its folder screen. */
    private ActivityController<PSCProjectFolderActivity> open(String id) throws Exception {
        // The id also serves as the title. getFolder gives the directory the sample project.json
        // is copied into before the activity starts.
        PSCPublication publication = viewer().publicationFor(new JSONObject().put("id", id).put("title", id));
        File folder = publication.getFolder();
        folder.mkdirs();
        // REPLACE_EXISTING lets several tests reuse an id such as core-a without the copy failing
        // on a file already there.
        Files.copy(new File("stubs/content/publications/core-shapes/project.json").toPath(),
                new File(folder, "project.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The publicationId extra carries the id the activity is started for.
        Intent intent = new Intent().putExtra("publicationId", id);
        // Robolectric's setup takes the activity through create, start, resume and visible before
        // returning it.
        ActivityController<PSCProjectFolderActivity> controller = Robolectric.buildActivity(PSCProjectFolderActivity.class, intent).setup();
        // Runs the main-looper tasks already due without moving the clock, so work posted during
        // setup finishes before a test inspects units.
        idle(0);
        return controller;
    }

    /**
     * Moves Robolectric's paused main-looper clock forward by the given time and runs each task
     * due by then. Zero runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SceneNode unit(PSCProjectFolderActivity activity, String id) {
        // getUnit gives null for an id the manager does not hold, as the unregister test asserts,
        // and this cast passes that null through.
        return (SceneNode) activity.manager.getUnit(id);
    }

    /** A tap in the middle of the view, sent to the window as a finger would. */
    private static void tap(PSCProjectFolderActivity activity, View view) {
        // The touch point lands five pixels right of and below the view's top-left corner in
        // window coordinates, so it hits any view at least six pixels on each side.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + 5, y = at[1] + 5;
        long now = SystemClock.uptimeMillis();
        // Sending to the decor view puts the events through normal hit testing, so whichever view
        // lies on top at that point gets them.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 40 ms after the down, which keeps the gesture a tap rather than
        // a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time lets the tap's handler and any short effects it starts run before
        // the caller checks results.
        idle(400);
    }

    @Test
    public void openingFromTheListShowsTheRootWithAColouredPrimitiveAndAText() throws Exception {
        // Starts the whole app on the stub content, so this test also covers the way from the list
        // to the folder screen.
        AppDriver app = new AppDriver(new File("stubs/content"));
        try {
            app.launch(new Intent().putExtra("ext_channel_id", "samples").putExtra("skipLinkMetadata", true));
            app.waitFor(() -> AppDriver.findText(app.front().getWindow().getDecorView(), "Shapes and Text"), 10000);
            AppDriver.tap(app.front().getWindow().getDecorView(), "Shapes and Text");
            // Waits up to 15 s for the folder screen, then up to 5 s for the publication screen
            // under it to be finishing, so the folder is in front by the last assertion.
            PSCProjectFolderActivity activity = app.waitFor(() -> app.last(PSCProjectFolderActivity.class), 15000);
            app.waitFor(() -> app.last(PublicationActivity.class).isFinishing(), 5000);
            idle(0);

            // The root view is the first child of the activity's container, and both units below
            // must hang directly from it.
            RootView root = (RootView) activity.container.getChildAt(0);
            PrimitiveView box = (PrimitiveView) unit(activity, "box");
            TextElement title = (TextElement) unit(activity, "title");
            assertSame(root, box.getParent());
            assertSame(root, title.getParent());
            // Expects a 200 by 120 box whose top-left corner is at (20, 80).
            assertEquals(new Rect(20, 80, 220, 200), new Rect(box.getLeft(), box.getTop(), box.getRight(), box.getBottom()));
            assertEquals(0xFF1565C0, SceneNode.colorOf(box.background));
            assertEquals("Tap the blue box", title.textView.getText().toString());
            assertSame(activity, app.front());
        } finally {
            app.stop();
        }
    }

    @Test
    public void aTapRunsTheUnitsHandlerWhichSetsOtherUnitsProperties() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();

        tap(activity, unit(activity, "box"));

        // The single tap on the box changes five values across three other units: the badge's
        // colour, left edge and rotation, the title's alpha and the hint's visibility.
        SceneNode badge = unit(activity, "badge");
        assertEquals(0xFFE53935, SceneNode.colorOf(badge.background));
        assertEquals(250, badge.getLeft());
        assertEquals(45f, badge.getRotation(), 0f);
        assertEquals(0.5f, unit(activity, "title").getAlpha(), 0f);
        assertEquals(View.INVISIBLE, unit(activity, "hint").getVisibility());
    }

    @Test
    public void bezierThenSpringAnimationsEndWithTheAnimateEvent() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();
        SceneNode mover = unit(activity, "mover");

        // The tap starts a chain of animations. After 3 s of looper time every step must have
        // played and its completion must have shown the done unit.
        tap(activity, mover);
        idle(3000);

        assertEquals(280, mover.getLeft());
        assertEquals(0.4f, mover.getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, unit(activity, "done").getVisibility());
        // Finished groups leave animationGroups, so an empty map shows nothing the tap started is
        // still running.
        assertTrue(activity.manager.animationGroups.isEmpty());
    }

    @Test
    public void theTimingChoosesTheBezierCurveOrTheSpring() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();

        // Two animate calls in one script. The first, with bezier timing over 0.6 s, becomes
        // __animation0 with a 600 ms animator. The second, with spring values and duration 0,
        // becomes __animation1, so group names follow a counter in call order.
        activity.manager.evaluateScript("window.core.animate({box: [{property: 'opacity', value: 0}]}, 0.6, {bezier: [0.25, 0.1, 0.25, 1]});"
                + " window.core.animate({badge: [{property: 'opacity', value: 0}]}, 0, {springTension: 300, springDamping: 0.6})", null);

        ValueAnimator curve = activity.manager.animationGroups.get("__animation0").getValueAnimator();
        assertEquals(600, curve.getDuration());
        assertTrue(curve.getInterpolator() instanceof PathInterpolator);
        // Spring tension and damping arrive as stiffness 300 and damping ratio 0.6 on the
        // SpringForce.
        SpringForce spring = activity.manager.animationGroups.get("__animation1").getSpringAnimation().getSpring();
        assertEquals(300f, spring.getStiffness(), 0f);
        assertEquals(0.6f, spring.getDampingRatio(), 0f);
    }

    @Test
    public void anAnimationOfUnknownUnitsEndsAtOnce() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();

        // The only target, ghost, has no unit. The completion callback still runs during
        // evaluateScript and shows done without any looper time passing, and no group is left
        // behind.
        activity.manager.evaluateScript("window.core.animate({ghost: [{property: 'opacity', value: 0}]}, 1, null,"
                + " function () { window.core.setUnitProperty('done', 'hidden', false); })", null);

        assertEquals(View.VISIBLE, unit(activity, "done").getVisibility());
        assertTrue(activity.manager.animationGroups.isEmpty());
    }

    @Test
    public void aTappedBadgeMovesIntoThePanelAndUnregisteringTakesAUnitOff() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();
        SceneNode badge = unit(activity, "badge");

        // Tapping the badge runs its handler, which moves the badge under the panel unit.
        tap(activity, badge);
        assertSame(unit(activity, "panel"), badge.getParent());

        SceneNode title = unit(activity, "title");
        // After unregisterUnit the manager no longer returns the id, and the view has also been
        // detached from its parent.
        activity.manager.evaluateScript("window.core.unregisterUnit('title')", null);
        assertNull(activity.manager.getUnit("title"));
        assertNull(title.getParent());
    }

    @Test
    public void getUnitPropertyAnswersTheScriptAndNullForUnknownKeys() throws Exception {
        PSCProjectFolderActivity activity = open("core-a").get();
        // A one-slot array lets the anonymous callback hand its value out. The assertions read it
        // straight after, so they need the callback to have run before evaluateScriptForResult
        // returns.
        final Object[] answer = new Object[1];

        // userInteraction is set first, so reading it back gives false rather than a default. An
        // unknown key on a known unit and a known key on an unknown unit both come back as null.
        activity.manager.evaluateScriptForResult("var core = window.core; core.setUnitProperty('box', 'userInteraction', false);"
                + " ({on: core.getUnitProperty('box', 'userInteraction'), other: core.getUnitProperty('box', 'nothing'),"
                + " ghost: core.getUnitProperty('ghost', 'userInteraction')})", new UnitManager.ScriptCallback() {
            @Override
            public void onSuccess(V8Object value) {
                // V8Values.toJava turns the returned script object into a Java Map keyed by its
                // field names.
                answer[0] = V8Values.toJava(value);
            }
        });

        Map result = (Map) answer[0];
        assertEquals(Boolean.FALSE, result.get("on"));
        assertNull(result.get("other"));
        assertNull(result.get("ghost"));
    }

    @Test
    public void backClosesThenAnotherOpensAndReloadRunTheCallbacksInOrder() throws Exception {
        // Opening core-a gives "displayed core-a". Back, followed by the hand-driven destroy, must
        // give "closed core-a" before core-b is opened.
        ActivityController<PSCProjectFolderActivity> first = open("core-a");
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // A Robolectric controller moves the activity through pause, stop and destroy only when
        // asked, so that happens here, before the second open.
        first.pause().stop().destroy();

        PSCProjectFolderActivity second = open("core-b").get();
        // Reloading gives reloading, reloaded and a second displayed for core-b. Afterwards the
        // first core-b screen is destroyed, and core-b is still the displaying publication.
        viewer().reloadCurrentPublication(false);
        idle(0);

        assertEquals(List.of("displayed core-a", "closed core-a", "displayed core-b", "reloading core-b",
                "reloaded core-b", "displayed core-b"), events);
        assertTrue(second.isDestroyed());
        assertSame(viewer().getPublication("core-b"), viewer().getCurrentDisplayingPublication());
    }
}
