/*
 * Opens a sample publication in a real folder activity under Robolectric and exercises its
 * container units: scroll containers, flex lists and grids, a layer stack, list components,
 * popups, drag-and-drop pieces and a world pager. Each test goes through open, which copies the
 * sample project into the publication folder and starts the activity. It then acts either by
 * script through run or directly on the views, and advances the main looper's clock with idle so
 * posted and animated work completes before asserting. Results are read from the units' views,
 * their synced values and the script's window.log.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lorvino.WorldFragment;
import component.WorldView;
import components.ListComponent;
import viewercore.ViewerExtension;

/** The jobs of the container, list and paging units, run on the containers sample through the runtime. */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {
    private PSCProjectFolderActivity activity;

    /**
     * Resets two static fields before each test so state left by an earlier test does not change
     * how the next activity starts.
     */
    @Before
    public void setUp() {
        PSCViewer.instance = null;
        WorldFragment.firstLoad = true;
    }

    /**
     * folderId chooses which folder of the sample project the activity shows; the tests use main
     * and worlds.
     */
    private void open(String folderId) throws Exception {
        ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        // The publication is looked up by the id containers, the same id passed as publicationId
        // to the activity below, so the copied project lands where the activity reads it.
        PSCPublication publication = viewer.publicationFor(new JSONObject().put("id", "containers").put("title", "Containers"));
        File folder = publication.getFolder();
        folder.mkdirs();
        // REPLACE_EXISTING lets a later open overwrite the copy left by an earlier one instead of
        // throwing FileAlreadyExistsException.
        Files.copy(new File("stubs/content/publications/containers-sample/project.json").toPath(),
                new File(folder, "project.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent().putExtra("publicationId", "containers").putExtra("folderId", folderId);
        // setup drives the activity through create, start and resume, and the idle after it runs
        // whatever those steps posted to the main looper.
        activity = Robolectric.buildActivity(PSCProjectFolderActivity.class, intent).setup().get();
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void run(String script) {
        // Backticks become double quotes so scripts can quote strings without Java escapes, core
        // is bound from window.core first, and idle(0) then runs work the script posted.
        activity.manager.evaluateScript("var core = window.core; " + script.replace('`', '"'), null);
        idle(0);
    }

    private SceneNode unit(String id) {
        return (SceneNode) activity.manager.getUnit(id);
    }

    private String log() {
        // window.log || [] yields [] when the script never created the log.
        return String.valueOf(activity.manager.runtime.executeScript("JSON.stringify(window.log || [])"));
    }

    private static List<String> ids(List<? extends SceneNode> units) {
        List<String> ids = new ArrayList<>();
        for (SceneNode unit : units) {
            ids.add(unit.proxyId);
        }
        return ids;
    }

    /** Proxy ids of the units shown in the list's cells, in order. */
    private static List<String> shown(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            // Cells may wrap the unit in layers of views; the loop follows first children down and
            // assumes each wrapper is a ViewGroup, otherwise the cast throws.
            while (!(cell instanceof SceneNode)) {
                cell = ((android.view.ViewGroup) cell).getChildAt(0);
            }
            ids.add(((SceneNode) cell).proxyId);
        }
        return ids;
    }

    @Test
    public void aScrollableScrollsToOffsetsAnimatesSnapsAFlingAndFollowsItsContentSize() throws Exception {
        open("main");
        ScrollContainer scroll = (ScrollContainer) unit("scroll");

        run("core.setUnitProperty('scroll', 'defaultContentOffset', [200, 0]);");
        assertEquals(200, scroll.horizontalScroll.getScrollX());

        // The 0.3 s animation needs more than 300 ms of looper time, hence the 400 ms idle; the
        // marker line checked next is expected in the log after this move from 200 to 400.
        run("core.animate({scroll: [{property: 'defaultContentOffset', value: [400, 0]}]}, 0.3);");
        idle(400);
        assertEquals(400, scroll.horizontalScroll.getScrollX());
        assertTrue(log(), log().contains("scroll MARKER second"));

        // A backward fling of velocity -300 from 400 is expected to settle at 360 after a second,
        // the same offset the sync test below reads as x 50.
        scroll.horizontalScroll.fling(-300);
        idle(1000);
        assertEquals(360, scroll.horizontalScroll.getScrollX());

        // Shrinking the content to 500 wide pulls the offset back to 140, and the scrollTo(5000)
        // after it is clamped to the same 140, so 140 is the new largest offset.
        run("core.animate({scroll: [{property: 'contentSize', value: [500, 120]}]}, 0.2);");
        idle(300);
        assertEquals(140, scroll.horizontalScroll.getScrollX());
        scroll.horizontalScroll.scrollTo(5000, 0);
        assertEquals(140, scroll.horizontalScroll.getScrollX());
    }

    @Test
    public void aScrollThatFollowsATapOnAChildSettles() throws Exception {
        open("main");
        run("core.createUnit({_id: 'vert', parent: 'root', type: 'unit', stype: 'scrollable', scrollFlags: 2,"
                + " contentSize: [120, 1000], values: {transform: {left: 0, top: 200, width: 120, height: 100}}});");
        ScrollContainer scroll = (ScrollContainer) unit("scroll"), vert = (ScrollContainer) unit("vert");
        // The same tap-then-scroll sequence runs on the horizontal scroller of scroll and on the
        // vertical one of vert, created just above with scrollFlags 2.
        for (android.widget.FrameLayout view : Arrays.asList(scroll.horizontalScroll, vert.verticalScroll)) {
            // A clickable child takes the tap, so the down and up go to it before the programmatic
            // scrollTo; neither container may be left marked as user scrolling 400 ms later.
            view.getChildAt(0).setClickable(true);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
            view.scrollTo(40, 40);
            idle(400);
        }
        assertFalse(scroll.userScrolling || vert.userScrolling);
    }

    @Test
    public void flexboxAndListLayOutTheirChildrenScrollToItemsAndReload() throws Exception {
        open("main");
        FlexContainerView grid = (FlexContainerView) unit("grid");
        // The grid shows g3 before g1 and g2, and the top checks place the first two cells on one
        // row and the third on a lower one.
        assertEquals(Arrays.asList("g3", "g1", "g2"), shown(grid.recyclerView));
        assertEquals(grid.recyclerView.getChildAt(0).getTop(), grid.recyclerView.getChildAt(1).getTop());
        assertTrue(grid.recyclerView.getChildAt(2).getTop() > grid.recyclerView.getChildAt(0).getTop());

        FlexContainerView list = (FlexContainerView) unit("list");
        // Jumping to item 3 with no animation lands at offset 120; the animated jump to item 1
        // takes 0.2 s, so 300 ms of idle is enough to reach offset 10.
        run("core.callUnitMethod('list', 'scrollToItem', [3, 0, 0]);");
        assertEquals(120, list.recyclerView.getScrollY());

        run("core.callUnitMethod('list', 'scrollToItem', [1, 1, 0.2]);");
        idle(300);
        assertEquals(10, list.recyclerView.getScrollY());

        // After the reload in the same script, g3 has dropped out and g4 follows g2.
        run("core.setUnitProperty('g4', 'includeInLayout', true); core.setUnitProperty('g3', 'includeInLayout', false);"
                + " core.callUnitMethod('grid', 'reload', []);");
        assertEquals(Arrays.asList("g1", "g2", "g4"), shown(grid.recyclerView));
    }

    @Test
    public void aLayerStackShowsTheLayerTheScriptPicks() throws Exception {
        open("main");
        StackSlider stack = (StackSlider) unit("stack");

        // With layers s1 to s3, layerId works as an index: 2 picks s3 with states 100 and 1 picks
        // s2 with states 50, matching index divided by the last index 2, times 100.
        run("core.triggerFunction('stack', 'layer', [{layerId: 2}, true]);");
        assertEquals("s3", stack.currentStack);
        assertEquals(100f, stack.getSyncable().values.get("states"), 0f);
        // The chosen layer becomes VISIBLE and the one it replaces INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, unit("s3").getVisibility());
        assertEquals(View.INVISIBLE, unit("s1").getVisibility());

        run("core.triggerFunction('stack', 'layer', [{layerId: 1}]);");
        assertEquals("s2", stack.currentStack);
        assertEquals(50f, stack.getSyncable().values.get("states"), 0f);
        assertEquals(View.VISIBLE, unit("s2").getVisibility());
        assertEquals(View.INVISIBLE, unit("s3").getVisibility());
    }

    @Test
    public void collectionAndGalleriesShowTheirItemsAndFollowAddRemoveAndObjects() throws Exception {
        open("main");
        ListComponent collection = (ListComponent) unit("coll");
        ListComponent horizontal = (ListComponent) unit("galH");
        ListComponent vertical = (ListComponent) unit("galV");
        assertEquals(Arrays.asList("c1", "c2", "c3"), shown(collection.list));
        assertEquals(Arrays.asList("h1", "h2", "h3"), shown(horizontal.list));
        // Cell positions show the horizontal gallery lays cells out left to right and the vertical
        // one top to bottom.
        assertTrue(horizontal.list.getChildAt(1).getLeft() > horizontal.list.getChildAt(0).getLeft());
        assertTrue(vertical.list.getChildAt(1).getTop() > vertical.list.getChildAt(0).getTop());

        // addItem appends v2 after the existing items; removeItem then takes c2 out and keeps the
        // others in order.
        run("core.callUnitMethod('coll', 'addItem', ['v2', 'key', {}, {}]);");
        assertEquals(Arrays.asList("c1", "c2", "c3", "v2"), shown(collection.list));
        run("core.callUnitMethod('coll', 'removeItem', ['c2', 'key', {}]);");
        assertEquals(Arrays.asList("c1", "c3", "v2"), shown(collection.list));

        // objects mixes a plain id, an object with _id and an id no unit has; the test expects the
        // two known units in the given order and ghost left out.
        run("core.setUnitProperty('galH', 'objects', ['h3', {_id: 'h1'}, 'ghost']);");
        // The change does not land at once, so the loop polls up to 50 times, about one second,
        // sleeping and draining the looper until two items are present.
        for (int i = 0; i < 50 && horizontal.items.size() != 2; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(Arrays.asList("h3", "h1"), ids(horizontal.items));
        assertEquals(Arrays.asList("h3", "h1"), shown(horizontal.list));
    }

    @Test
    public void aPopupOpensAndClosesFromTheScriptAndFromAnOpenerEvenBeforeItExists() throws Exception {
        open("main");
        run("core.callUnitMethod('popup', 'open', []);");
        assertEquals(View.VISIBLE, unit("panel").getVisibility());
        run("core.callUnitMethod('popup', 'close', []);");
        assertEquals(View.INVISIBLE, unit("panel").getVisibility());

        // The opener opens and closes a popup named by id, with the same effect on panel as
        // calling the popup directly.
        run("core.callUnitMethod('opener', 'open', ['popup']);");
        assertEquals(View.VISIBLE, unit("panel").getVisibility());
        run("core.callUnitMethod('opener', 'close', ['popup']);");
        assertEquals(View.INVISIBLE, unit("panel").getVisibility());

        // Opening a popup that does not exist yet shows nothing, but the request is expected to
        // take effect as soon as later is created with panel2 as its content.
        run("core.callUnitMethod('opener', 'open', ['later']);");
        assertEquals(View.INVISIBLE, unit("panel2").getVisibility());
        run("core.createUnit({_id: 'later', type: 'unit', stype: 'popup', properties: {content: ['panel2']}});");
        assertEquals(View.VISIBLE, unit("panel2").getVisibility());
    }

    @Test
    public void droppingAPieceOnATargetTellsTheScriptAndResetDropPutsItBack() throws Exception {
        open("main");
        DragDropSource piece = (DragDropSource) unit("piece");
        // Limits the piece's drop targets to slotA and slotB before dragging.
        run("core.callUnitMethod('piece', 'refreshDropTargetUnits', [['slotA', 'slotB']]);");

        // A drag of 110 parent units to the right ends over slotA; the idle runs the drop event
        // the script logs.
        drag(piece, 110, 0);
        idle(0);
        assertEquals(Arrays.asList("slotA"), piece.dropIds);
        assertTrue(log(), log().contains("piece OBJECT_DRAG_DROP slotA"));

        run("core.callUnitMethod('piece', 'resetDrop', ['slotA']);");
        assertTrue(piece.dropIds.isEmpty());
        assertEquals(0f, piece.getTranslationX(), 0f);

        // With the piece dropped on slotA again, narrowing the targets to slotB alone undoes that
        // drop: dropIds empties and the piece returns to translation 0.
        drag(piece, 110, 0);
        run("core.callUnitMethod('piece', 'refreshDropTargetUnits', [['slotB']]);");
        assertEquals(Arrays.asList("slotB"), piece.dropUnits);
        assertTrue(piece.dropIds.isEmpty());
        assertEquals(0f, piece.getTranslationX(), 0f);

        SceneNode slotA = (SceneNode) unit("slotA");
        // Comparing a unit with itself must give 0, as the Comparator contract requires.
        assertEquals(0, new BoundingBoxComparator(piece, 0).compare(slotA, slotA));
        // A target id containing an apostrophe checks that the id reaches the script's drop event
        // intact.
        run("core.createUnit({_id: \"Ann's slot\", parent: 'root', type: 'unit', stype: 'dragdrop', values: {transform: {left: 200, top: 560, width: 70, height: 70}}});"
                + "core.callUnitMethod('piece', 'refreshDropTargetUnits', [[\"Ann's slot\"]]);");
        drag(piece, 110, 0);
        idle(0);
        assertTrue(log(), log().contains("piece OBJECT_DRAG_DROP Ann's slot"));
    }

    /** Drags by dx, dy in the parent's units: the finger moves them times the root's scale on the screen. */
    private static void drag(View view, float dx, float dy) {
        // Scaling by the parent's scale turns parent units into screen pixels: with a parent scale
        // of 0.5 a dx of 110 becomes a 55-pixel finger move, so the assertions can expect a
        // translation equal to the unscaled dx.
        dx *= ((View) view.getParent()).getScaleX();
        dy *= ((View) view.getParent()).getScaleY();
        long now = SystemClock.uptimeMillis();
        // The finger starts at (10, 10) inside the view, moves half way, then all the way, and
        // lifts at the end point, with the events 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void theWorldPagerPagesBetweenWorldsAndTellsTheScript() throws Exception {
        open("worlds");
        // Opening the worlds folder loads wA first; tA exists while wA is current and is gone from
        // the manager once the pager reaches page 2.
        WorldView world = (WorldView) unit("world");
        assertTrue(log(), log().contains("wA creationCompleted"));
        assertTrue(log(), log().contains("wA WORLD_LOADED"));
        assertTrue(unit("tA") != null);

        // Paging to 1 unloads wA and loads and shows wB; the idle runs the page change's posted
        // work before the log is read.
        world.pager.setCurrentPosition(1);
        idle(0);
        assertTrue(log(), log().contains("wB WORLD_DISPLAYED"));
        assertTrue(log(), log().contains("wA WORLD_UNLOADED"));
        assertTrue(log(), log().contains("wB WORLD_LOADED"));
        assertTrue(unit("tB") != null);
        assertFalse(((LayoutBase) unit("wA")).loaded);

        // At page 2 wC loads and the manager no longer finds tA.
        world.pager.setCurrentPosition(2);
        idle(0);
        assertTrue(log(), log().contains("wC WORLD_LOADED"));
        assertNull(activity.manager.getUnit("tA"));
    }

    @Test
    public void scrollSyncMarkersAndSnapsFollowTheirRules() throws Exception {
        open("main");
        ScrollContainer scroll = (ScrollContainer) unit("scroll");

        // Scrolling to 500 and back to 360 leaves an offset that syncToPlayback stores as x 50 and
        // reports with true.
        scroll.horizontalScroll.scrollTo(500, 0);
        scroll.horizontalScroll.scrollTo(360, 0);
        assertTrue(scroll.syncToPlayback(false, true));
        assertEquals(50f, scroll.getSyncable().values.get("x"), 0f);
        // The three moves, out to 500, back to 360 and on to 100, leave the marker line in the log
        // twice.
        scroll.horizontalScroll.scrollTo(100, 0);
        assertEquals("[\"scroll MARKER second\",\"scroll MARKER second\"]", log());

        // With snap markers set, scrollToOffset(300, -1) returns false and the scroll ends on 360
        // from 100, then on 0 from 360, never on 300; with snapMarkers null the same call returns
        // true.
        assertFalse(scroll.scrollToOffset(300, -1));
        idle(400);
        assertEquals(360, scroll.horizontalScroll.getScrollX());
        assertFalse(scroll.scrollToOffset(300, -1));
        idle(400);
        assertEquals(0, scroll.horizontalScroll.getScrollX());
        scroll.snapMarkers = null;
        assertTrue(scroll.scrollToOffset(300, -1));

        // Clearing the stored values first lets the last check see that a content width of 360,
        // which by the 500-to-140 result above leaves no scroll range, stores no x.
        scroll.getSyncable().values.clear();
        run("core.setUnitProperty('scroll', 'contentSize', [360, 120]);");
        assertFalse(scroll.syncToPlayback(false, true));
        assertNull(scroll.getSyncable().values.get("x"));
    }

    @Test
    public void flexDirectionSnapAndSyncFollowTheirRules() throws Exception {
        open("main");
        FlexContainerView list = (FlexContainerView) unit("list");
        FlexContainerView grid = (FlexContainerView) unit("grid");
        assertFalse(list.isHorizontal());
        assertFalse(grid.isHorizontal());
        // direction is read from the properties map on each call, so these puts change
        // isHorizontal without a reload; the list is then set to 1 before the checks below.
        grid.properties.put("direction", 1);
        assertTrue(grid.isHorizontal());
        list.properties.put("direction", 0);
        assertTrue(list.isHorizontal());
        list.properties.put("direction", 1);

        // snapPreference is a plain field, so each assertion sets it directly before the call it
        // affects.
        list.smoothScroller.snapPreference = 1234;
        assertEquals(30, list.smoothScroller.e(0, 40, 0, 100, 0));
        list.smoothScroller.snapPreference = 1;
        assertEquals(60, list.smoothScroller.e(0, 40, 0, 100, list.smoothScroller.i()));

        // The same jump to item 3 that reached offset 120 in the layout test is expected to store
        // a scroll value of about 85.71, while the grid stores none.
        run("core.callUnitMethod('list', 'scrollToItem', [3, 0, 0]);");
        assertEquals(85.71f, list.getSyncable().values.get("scroll"), 0.01f);
        assertFalse(grid.syncToPlayback(false, true));
        assertNull(grid.getSyncable().values.get("scroll"));
    }

    @Test
    public void aSyncedValuePicksTheNearestLayerOnceEach() throws Exception {
        open("main");
        StackSlider stack = (StackSlider) unit("stack");
        // Wraps core.triggerFunction with a counter so the test can count how many layer calls the
        // synced values cause.
        run("window.calls = 0; var layer = core.triggerFunction; core.triggerFunction = function (id, name, args) {"
                + " window.calls++; return layer(id, name, args); };");

        // states 60 lies nearest 50, so s2 shows; 140 and then 90 both resolve to s3, and the
        // counter ends at 2 for the three values.
        stack.setPropertyValue("states", 60f, false);
        idle(0);
        assertEquals("s2", stack.currentStack);
        assertEquals(View.VISIBLE, unit("s2").getVisibility());
        assertEquals(View.INVISIBLE, unit("s1").getVisibility());
        stack.setPropertyValue("states", 140f, false);
        stack.setPropertyValue("states", 90f, false);
        idle(0);
        assertEquals("s3", stack.currentStack);
        assertEquals(View.VISIBLE, unit("s3").getVisibility());
        assertEquals("2", String.valueOf(activity.manager.runtime.executeScript("String(window.calls)")));
    }

    @Test
    public void aDropFollowsTheFingerToTheMostOverlappedTargetAndStopsAtMaxGoingBack() throws Exception {
        open("main");
        DragDropSource piece = (DragDropSource) unit("piece");
        run("core.callUnitMethod('piece', 'refreshDropTargetUnits', [['slotA', 'slotB']]);");

        // A drag of 160 ends over slotB at translation 160; dragging back by 80 keeps slotB and
        // leaves the translation at 160.
        drag(piece, 160, 0);
        assertEquals(Arrays.asList("slotB"), piece.dropIds);
        assertEquals(160f, piece.getTranslationX(), 0.01f);
        drag(piece, -80, 0);
        assertEquals(Arrays.asList("slotB"), piece.dropIds);
        assertEquals(160f, piece.getTranslationX(), 0.01f);

        // Once resetDrop has returned the piece to 0, a drag of (50, 300) ends over no target, so
        // no drop is recorded and the piece is back at translation 0.
        drag(piece, 300, 0);
        run("core.callUnitMethod('piece', 'resetDrop', ['slotB']);");
        assertEquals(0f, piece.getTranslationX(), 0f);
        drag(piece, 50, 300);
        assertTrue(piece.dropIds.isEmpty());
        assertEquals(0f, piece.getTranslationY(), 0f);
    }

    @Test
    public void thePagerLeavesADragToAScrollerInsideAWorldUnlessItsTouchIsOff() throws Exception {
        open("worlds");
        WorldView world = (WorldView) unit("world");
        // Creates a horizontal scroller inside wA, 360 wide with 1000-wide content, starting at
        // offset 100, so it has room to scroll both ways.
        run("core.createUnit({_id: 'inner', parent: 'wA', type: 'unit', stype: 'scrollable', scrollFlags: 1,"
                + " contentSize: [1000, 100], values: {transform: {left: 0, top: 0, width: 360, height: 100},"
                + " defaultContentOffset: [100, 0]}});");
        assertEquals(100, ((ScrollContainer) unit("inner")).horizontalScroll.getScrollX());

        assertTrue(world.pager.d(10, 50, 50, world.pager, false));
        assertFalse(world.pager.d(10, 50, 300, world.pager, false));
        run("core.setUnitProperty('inner', 'isUserScroll', false);");
        assertFalse(world.pager.d(10, 50, 50, world.pager, false));
    }
}
