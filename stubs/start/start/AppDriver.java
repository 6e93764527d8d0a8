// Drives the app under Robolectric for the start and the tests: runs the content-server stand-in, starts the
// launcher, follows every activity the app starts, and reads what a screen shows. It does the host's part a phone
// does: the main looper's clock follows real time, windows are drawn each frame, animators run over their
// durations, media files have their real durations, and activities go through pause, stop and destroy as on a phone.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import server.ContentServer;

/** The app under Robolectric with a content server. */
public final class AppDriver {
    public final ContentServer server;
    /** Every intent the app started, in order. */
    public final List<Intent> startedIntents = new ArrayList<>();
    /** The activities built from them (and the launcher), in order. */
    public final List<Activity> activities = new ArrayList<>();
    /** Activity classes (by name) to build when started; the others are only recorded. */
    public Predicate<String> follows = name -> true;
    /** Told of each activity as it is built, and of each started activity that can't be. */
    public java.util.function.Consumer<String> log = line -> { };
    /** The activities' controllers, oldest first: the top one not destroyed is resumed, those under it stopped. */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Real time (ms) less the main looper's clock at the start: the clock follows real time from there. */
    private final long clockOffset;

    /** Starts the server on the content folder and points the app at it (with a fresh viewer). */
    public AppDriver(File content) throws IOException {
        server = new ContentServer(content);
        System.setProperty("viewer.baseUrl", server.url());
        PSCViewer.instance = null;
        clockOffset = System.nanoTime() / 1000000 - SystemClock.uptimeMillis();
        // Frames come as the clock moves (Robolectric otherwise plays a whole animation in one idle).
        ShadowChoreographer.setPaused(true);
        // The animation clock this thread kept from an earlier run would be ahead of the new clock.
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(android.view.animation.AnimationUtils.class, "sAnimationState").remove();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long millis = MediaFiles.durationMillis(new File(ReflectionHelpers.<String>getField(source, "dataSource")));
            return millis < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) millis, 0);
        });
    }

    /** Starts the launcher with the intent (its component is set here). */
    public LauncherActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        return (LauncherActivity) build(LauncherActivity.class, intent);
    }

    /** Builds the activity in front of the others: the one it covers is paused first and stopped once it shows. */
    private Activity build(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> below = topBelow(controllers.size());
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        activities.add(controller.setup().get());
        if (below != null) {
            below.stop();
        }
        return controller.get();
    }

    /** The controller of the topmost activity under that index that is not destroyed, or null. */
    private ActivityController<? extends Activity> topBelow(int index) {
        for (int i = index - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                return controllers.get(i);
            }
        }
        return null;
    }

    /** Runs the main thread and follows started activities until the condition gives non-null/true. */
    public <T> T waitFor(Supplier<T> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; screen: " + texts(front()) + ", started: " + startedIntents);
            }
            sleep(20);
        }
    }

    /**
     * One round: moves the main looper's clock to real time (running what falls due), builds started activities,
     * destroys finished ones, lays out and draws the windows; true when one was started.
     */
    public boolean step() {
        boolean busy = false;
        followRealTime();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            busy = true;
            startedIntents.add(intent);
            if (intent.getComponent() == null) {
                log.accept("started " + intent + " (outside the app)");
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (!follows.test(name)) {
                log.accept("started " + name + " (not followed)");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
                log.accept("started " + type.getSimpleName());
                build(type, intent);
            } catch (ClassNotFoundException e) {
                log.accept("started " + name + " (not in this build)");
            } catch (RuntimeException e) {
                log.accept("started " + name + " and it failed: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A finished activity is destroyed; when it was in front, the one under it comes back first.
        for (int i = 0; i < controllers.size(); i++) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                ActivityController<? extends Activity> below = topBelow(i);
                if (controller == topBelow(controllers.size()) && below != null && !below.get().isFinishing()) {
                    controller.pause();
                    below.restart().resume();
                }
                controller.close();
            }
        }
        // Building took real time too.
        followRealTime();
        // A window waiting for layout gets its frame now, as a phone lays out what it shows (a frame may show another).
        for (int frame = 0; frame < 3 && windows().stream().anyMatch(View::isLayoutRequested); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        for (View root : windows()) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new android.graphics.Picture().beginRecording(root.getWidth(), root.getHeight()));
            }
        }
        return busy;
    }

    /**
     * Moves the main looper's clock up to real time and runs what has fallen due: like a phone's busy main thread, a
     * slow round drops the frames it had no time for instead of slowing the clock.
     */
    private void followRealTime() {
        long behind = System.nanoTime() / 1000000 - clockOffset - SystemClock.uptimeMillis();
        if (behind > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last built activity that is not finishing, or null. */
    public Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The last built activity of that class. */
    public <T extends Activity> T last(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) {
                return type.cast(activities.get(i));
            }
        }
        return null;
    }

    /** The back key, sent as on a phone to the top window: a shown dialog takes it first, else the front activity. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            front().onBackPressed();
        }
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root views of every window (activities, dialogs, popups), oldest first. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            views.add(windows.getRootView(name));
        }
        return views;
    }

    /** The texts an activity shows (with its dialog's). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The visible texts under the view, in layout order. */
    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view under root showing exactly that text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the visible view showing that text with a touch at its centre (a list row through its list); a single tap
     * is confirmed as the driver's clock passes the time for a second tap.
     */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen");
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        float[] centre = centreOf(view);
        float x = centre[0], y = centre[1];
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Drags the visible view showing that text by (dx, dy) pixels with a finger, over about a fifth of a second. */
    public void drag(View root, String text, float dx, float dy) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen");
        }
        float[] centre = centreOf(view);
        float x = centre[0], y = centre[1];
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            sleep(20);
            step();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The view's centre in its window, through the scales and moves of the views above it (a scaled folder). */
    private static float[] centreOf(View view) {
        android.graphics.Matrix toScreen = new android.graphics.Matrix();
        view.transformMatrixToGlobal(toScreen);
        float[] points = {0, 0, view.getWidth() / 2f, view.getHeight() / 2f};
        toScreen.mapPoints(points);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + points[2] - points[0], at[1] + points[3] - points[1]};
    }

    /** Touches the screen just outside the window's view (what closes a popup). */
    public static void touchOutside(View root) {
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, -10, -10, 0);
        root.dispatchTouchEvent(touch);
        touch.recycle();
    }

    public void stop() {
        server.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
