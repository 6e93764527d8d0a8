/*
 * Opens the visual sample publication in the folder screen under Robolectric and checks the image,
 * HD image, web, document, text input, search and AR units from end to end. open copies the sample
 * into the downloaded publication's folder and starts the activity. tap, idle and await then push
 * the main looper, while pageLoaded calls the page client's finish callback itself. drawn and
 * clipsOfDrawnBitmaps inspect what a view paints, and VisualRulesTest reuses open, unit, idle and
 * await.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.external.PSCViewer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.LocalServer;
import viewercore.ViewerExtension;

/** The jobs of the image, HD image, web, text input, search and AR units, on the visual sample publication. */
@RunWith(RobolectricTestRunner.class)
public class VisualJobsTest {
    /**
     * ARGB colours the sample picture is expected to show at two sampled points.
     */
    static final int LIGHT = 0xFFE3F2FD;
    static final int BLUE = 0xFF1565C0;
    /**
     * Resolved against the working directory the tests run in.
     */
    static final Path SAMPLE = Paths.get("stubs/content/publications/visual-sample");

    @Before
    public void setUp() {
        // Clears the viewer singleton so each test builds a fresh one and no publication state
        // carries over.
        PSCViewer.instance = null;
    }

    /** Puts the sample's files in place as a downloaded publication and opens the folder screen on a folder. */
    static PSCProjectFolderActivity open(String folderId) throws Exception {
        // The id given here must match the publicationId extra put on the intent below.
        ViewerExtension viewer = (ViewerExtension) PSCViewer.getInstance();
        File folder = viewer.publicationFor(new JSONObject().put("id", "visual-sample").put("title", "Visual")).getFolder();
        // Files.walk yields each directory before its contents, so createDirectories runs before
        // any file is copied into it. Files already present are skipped, because Files.copy
        // without a replace option throws on an existing target.
        try (Stream<Path> files = Files.walk(SAMPLE)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.toPath().resolve(SAMPLE.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        Intent intent = new Intent().putExtra("publicationId", "visual-sample").putExtra("folderId", folderId);
        // setup() takes the activity through create, start and resume; idle(0) then runs what
        // those steps posted to the main looper.
        PSCProjectFolderActivity activity = Robolectric.buildActivity(PSCProjectFolderActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main thread and the background loads run until the condition holds (at most 5 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, because background loads run on real
        // threads. Each pass sleeps 5 ms for those threads, then advances the looper 10 ms for the
        // main thread.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle(10);
        }
    }

    static <T> T unit(PSCProjectFolderActivity activity, String id) {
        // Unchecked cast: the caller's target type chooses T, so a unit of the wrong type fails
        // only at the caller's assignment.
        return (T) activity.manager.getUnit(id);
    }

    static void tap(PSCProjectFolderActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches 5 px inside the view's top-left corner, in window coordinates, and sends the
        // events to the decor view so they reach the view through normal hit-testing.
        float x = at[0] + 5, y = at[1] + 5;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 40 ms apart make a click; idling 400 ms then lets
        // click handlers and short animations run.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** What drawing the view records (the bitmaps it draws, with their sizes). */
    static String drawn(View view) {
        // The bitmap only gives the canvas a size; Robolectric's shadow canvas records each draw
        // call as text, which getDescription returns.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** The clip (of Canvas.clipRect) in force at each bitmap the view draws, null where none. */
    static HashSet<Rect> clipsOfDrawnBitmaps(View view) {
        HashSet<Rect> clips = new HashSet<>();
        // Only the int clipRect overload and the drawBitmap(Bitmap, Rect, Rect, Paint) overload
        // are recorded. A bitmap drawn before any clip adds null, and save and restore are not
        // tracked, so each clip counts until the next clipRect.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            Rect clip;

            @Override
            public boolean clipRect(int left, int top, int right, int bottom) {
                clip = new Rect(left, top, right, bottom);
                return true;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                clips.add(clip);
            }
        });
        return clips;
    }

    static RectF bounds(android.graphics.Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    static void pageLoaded(ComponentBase unit) {
        ShadowWebView page = shadowOf(unit.webView);
        // Calls onPageFinished with the last loaded URL, as a completed load would, then runs what
        // that call posted.
        page.getWebViewClient().onPageFinished(unit.webView, page.getLastLoadedUrl());
        idle(0);
    }

    @Test
    public void anImageUnitShowsItsPictureWithBorderThenAnAnimatedCropAndAnEllipse() throws Exception {
        PSCProjectFolderActivity activity = open("images");
        CropView photo = unit(activity, "photo");
        // The picture loads in the background, so this waits until the unit has an image view
        // holding a drawable.
        await(() -> photo.image != null && photo.image.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) photo.image.getDrawable()).getBitmap();
        assertEquals(BLUE, shown.getPixel(150, 150));
        assertEquals(LIGHT, shown.getPixel(40, 40));
        assertEquals(0xFFE53935, photo.borderColor);
        // With weight 0 the crop path covers 0 to 160 on both axes, as checked further down; with
        // the border weight it is expected to shrink to 2 to 158.
        assertEquals(new RectF(2, 2, 158, 158), bounds(photo.buildCropPath(null, photo.borderWeight)));

        // After the zoom button's 800 ms animation, the image is expected to be twice the unit's
        // 160 px width (320), shifted left by one width (-160), with a crop path set.
        tap(activity, unit(activity, "zoomButton"));
        idle(800);
        assertEquals(-160f, photo.image.getX(), 0.01f);
        assertEquals(320, photo.image.getLayoutParams().width);
        assertNotNull(photo.cropPath);
        assertEquals(new RectF(0, 0, 160, 160), bounds(photo.buildCropPath(null, 0)));
    }

    @Test
    public void anHdImageUnitShowsItsTilesOnlyInsideItPansAndZoomsWithinLimitsAndGoesToAMarker() throws Exception {
        PSCProjectFolderActivity activity = open("images");
        MapWidget map = unit(activity, "hdmap");
        // Waits until the first 256 px tile has been drawn at the origin.
        await(() -> drawn(map.mapEngine).contains("Bitmap at (0,0) with height=256 and width=256"));

        // A zoom value of 100 is expected to give zoom level 2, and every tile must then be drawn
        // under one clip, from (0,0) to (328,328).
        map.setPropertyValue("zoom", 100, false);
        assertEquals(2f, map.mapEngine.getZoomLevel(), 0f);
        await(() -> !clipsOfDrawnBitmaps(map.mapEngine).isEmpty());
        assertEquals(Collections.singleton(new Rect(0, 0, 328, 328)), clipsOfDrawnBitmaps(map.mapEngine));
        // x = 0 puts the west edge at -180. Scrolling 5000 px further west leaves it there, and x
        // = 100 puts the east edge at 180.
        map.setPropertyValue("x", 0, false);
        assertEquals(-180, map.mapEngine.getBoundingBox().west, 0.5);
        map.mapEngine.controller.scrollBy(-5000, 0, false);
        assertEquals(-180, map.mapEngine.getBoundingBox().west, 0.5);
        map.setPropertyValue("x", 100, false);
        assertEquals(180, map.mapEngine.getBoundingBox().east, 0.5);

        // The map button is expected to go to the harbour marker, show mapNote and centre the view
        // near -90.
        tap(activity, unit(activity, "mapButton"));
        assertEquals("harbour", map.lastMarker);
        assertEquals(View.VISIBLE, ((View) unit(activity, "mapNote")).getVisibility());
        double centre = (map.mapEngine.getBoundingBox().west + map.mapEngine.getBoundingBox().east) / 2;
        assertEquals(-90, centre, 1);
    }

    @Test
    public void aWebUnitLoadsItsPageAndTradesMessagesWithTheScript() throws Exception {
        PSCProjectFolderActivity activity = open("web");
        ComponentBase page = unit(activity, "page");
        ShadowWebView web = shadowOf(page.webView);
        // The page is a local file inside the publication.
        assertTrue(web.getLastLoadedUrl().startsWith("file:") && web.getLastLoadedUrl().endsWith("pages/index.html"));

        // The button's greet event is queued because the page has not finished loading, and it is
        // sent once the load completes.
        tap(activity, unit(activity, "pageButton"));
        assertEquals("greet", page.pendingEvents.get(0).get(0));
        pageLoaded(page);
        assertTrue(web.getLastEvaluatedJavascript().contains("Hello from the app"));
        assertTrue(page.initialized);

        ((app.webview.JsWebView.JsBridge) web.getJavascriptInterface(ComponentBase.BRIDGE_NAME)).send("{\"event\":\"hello\",\"args\":[]}");
        // The hello message sent through the page's JavaScript bridge just above is expected to
        // make pageNote visible.
        assertEquals(View.VISIBLE, ((View) unit(activity, "pageNote")).getVisibility());

        // changeLocation loads the given URL; reload is expected to return to the unit's own page
        // rather than the last loaded URL.
        activity.manager.evaluateScript("window.core.callUnitMethod('page', 'changeLocation', ['https://example.org/'])", null);
        assertEquals("https://example.org/", web.getLastLoadedUrl());
        activity.manager.evaluateScript("window.core.callUnitMethod('page', 'reload', [])", null);
        assertTrue(web.getLastLoadedUrl().endsWith("pages/index.html"));

        WebContentView doc = unit(activity, "doc");
        // The doc unit's loader is expected to hold manual.pdf with one page.
        assertEquals("manual.pdf", doc.loader.document.getName());
        assertEquals(1, doc.loader.pageCount);
    }

    @Test
    public void aDocumentDownloadThatFailsKeepsTheEarlierCopy() throws Exception {
        PSCProjectFolderActivity activity = open("web");
        File copy = new File(activity.getFilesDir(), "manual.pdf");
        // Writes a local copy first; the download from the /missing/ path is expected to fail
        // without overwriting it.
        Files.write(copy.toPath(), "earlier copy".getBytes());
        new DownloadTask(unit(activity, "doc"), activity, "manual.pdf", "http://localhost:" + LocalServer.port + "/missing/manual.pdf").run();
        assertEquals("earlier copy", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void aTextInputUnitTakesTextAnswersInputValueAndReportsValidation() throws Exception {
        PSCProjectFolderActivity activity = open("web");
        TextInputView input = unit(activity, "input");
        assertEquals("Type your name", input.inputField.getHint().toString());

        // Setting the field's text updates the unit's inputValue property at once.
        input.inputField.setText("Ada");
        assertEquals("Ada", activity.manager.getUnitProperty("input", "inputValue"));
        tap(activity, unit(activity, "validateButton"));
        assertEquals(View.VISIBLE, ((View) unit(activity, "inputNote")).getVisibility());
    }

    @Test
    public void aSearchUnitShowsResultsAndAnArUnitOpensTheViewerOnTheServedModel() throws Exception {
        PSCProjectFolderActivity activity = open("web");
        SearchResultsComponent search = unit(activity, "search");
        // A newSearchResults message with one result is expected to show searchNote.
        search.postMessage("{\"event\":\"newSearchResults\",\"args\":[{\"query\":\"ha\",\"results\":[\"Harbour\"]}]}");
        assertEquals(View.VISIBLE, ((View) unit(activity, "searchNote")).getVisibility());

        ArViewerComponent ar = unit(activity, "ar");
        // Marks the AR page as loaded first, then asks it to show the model in AR.
        pageLoaded(ar);
        ar.postMessage("{\"event\":\"viewInAR\",\"args\":[]}");
        // The viewer intent targets the ARCore package, and its data URI's file parameter points
        // at the model on the local server.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.ar.core", viewer.getPackage());
        String model = Uri.parse(viewer.getData().toString()).getQueryParameter("file");
        assertEquals("http://localhost:" + LocalServer.port + "/models/model.gltf", model);
        // Fetching that URL must return as many bytes as the sample's model file holds.
        try (InputStream in = new URL(model).openStream()) {
            assertNotNull(in);
            assertEquals(Files.size(SAMPLE.resolve("models/model.gltf")), in.readAllBytes().length);
        }
    }
}
