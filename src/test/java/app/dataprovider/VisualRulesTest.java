/*
 * Checks the rules beneath the visual units: path data parsing, crop placement from state sizes,
 * and crops animated before layout. It also covers marker choice and pan limits on an HD image,
 * two HD images kept in step by a listener, queued and malformed page messages, and text kept
 * across a field rebuild. The last group is the permission answers a page gets for its file
 * chooser, media and location requests, plus a tile draw count. Several tests open the visual
 * sample through VisualJobsTest's helpers; others build a CropView, a PSCV8Manager or a
 * TileRenderer directly.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.PSCV8Manager;
import com.dratazo.sdk.external.PSCViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.tiles.TileRenderer;
import geo.GeoBounds;
import pathdata.PathDataParser;
import settings.ProjectOptions;
import tilekey.TileKey;
import util.JsonEncoder;

/** The rules and error paths under the image, HD image, web and text input units. */
@RunWith(RobolectricTestRunner.class)
public class VisualRulesTest {
    @Before
    public void setUp() {
        // Clears the viewer singleton so each test starts from a fresh instance.
        PSCViewer.instance = null;
    }

    private static RectF bounds(String data) {
        RectF bounds = new RectF();
        PathDataParser.parse(data).computeBounds(bounds, true);
        return bounds;
    }

    private static Map json(String text) {
        // Backticks stand for double quotes, so the JSON can be written inside Java strings
        // without escapes.
        return (Map) JsonEncoder.fromJson(Map.class, text.replace('`', '"'));
    }

    @Test
    public void pathDataTakesRelativeImplicitAndReflectedCommandsArcsAndStopsAtBadData() {
        // Absolute, relative and horizontal commands trace the square from (10,10) to (20,20).
        assertEquals(new RectF(10, 10, 20, 20), bounds("M10 10 L 20 10 l0 10 H10 Z"));
        // After a relative moveto, further coordinate pairs are relative linetos: (0,0), then
        // (10,0), then (10,10).
        assertEquals(new RectF(0, 0, 10, 10), bounds("m0,0 10,0 0,10z"));
        // T reflects the control point (5,10) about (10,0) to (15,-10); the expected bounds reach
        // both control points, at y = 10 and y = -10.
        assertEquals(new RectF(0, -10, 20, 10), bounds("M0 0 Q5 10 10 0 T20 0"));
        // An arc of radius 10 from (0,0) to (20,0) with sweep flag 1 is a half circle on the
        // negative-y side.
        assertEquals(new RectF(0, -10, 20, 0), bounds("M0 0 A10 10 0 0 1 20 0"));
        // The lone 5 is not a full coordinate pair, so parsing stops there and keeps only the line
        // to (10,0).
        assertEquals(new RectF(0, 0, 10, 0), bounds("M0 0 L10 0 L5"));
    }

    private static CropView cropView(String statesInfo) {
        // Builds an unattached crop unit with the given state info and a 200 x 200 transform, and
        // makes sure it has its image view.
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.createRenderer(null, "photo", json("{`properties`: {" + statesInfo + "}}"));
        view.setTransform(json("{`width`: 200, `height`: 200}"));
        CropView.ensureImage(view);
        return view;
    }

    @Test
    public void aCropPlacesTheImageBySingleOrMultiStateRulesAndNoCropScalesFromTheStateSize() {
        // With a single crop, the image takes the crop's own offset and size at scale 1.
        CropView single = cropView("`statesInfo`: {`singleCrop`: true, `width`: 400, `height`: 400}");
        single.setCrop(json("{`type`: `rect`, `left`: -20, `top`: -30, `width`: 300, `height`: 250}"));
        assertEquals(-20f, single.image.getX(), 0f);
        assertEquals(300, single.image.getLayoutParams().width);
        assertEquals(1f, single.image.getScaleX(), 0f);

        // With several states, the image keeps the 400 px state size and is scaled to the crop:
        // 100 / 400 = 0.25 wide and 200 / 400 = 0.5 high.
        CropView multi = cropView("`statesInfo`: {`singleCrop`: false, `width`: 400, `height`: 400}");
        multi.setCrop(json("{`type`: `ellipse`, `left`: 10, `top`: 0, `width`: 100, `height`: 200}"));
        assertEquals(400, multi.image.getLayoutParams().width);
        assertEquals(0.25f, multi.image.getScaleX(), 0f);
        assertEquals(0.5f, multi.image.getScaleY(), 0f);
        assertTrue(multi.cropPath != null);

        // With no crop, the image takes the 100 x 50 state size and scales up to the 200 x 200
        // unit: 200 / 100 = 2 and 200 / 50 = 4, with no crop path.
        CropView plain = cropView("`statesInfo`: {`singleCrop`: false, `width`: 100, `height`: 50}");
        plain.setCrop(null);
        assertEquals(100, plain.image.getLayoutParams().width);
        assertEquals(2f, plain.image.getScaleX(), 0f);
        assertEquals(4f, plain.image.getScaleY(), 0f);
        assertNull(plain.cropPath);

        // Without state info, the unit's own 200 px size is used at scale 1.
        CropView bare = cropView("");
        bare.setCrop(null);
        assertEquals(200, bare.image.getLayoutParams().width);
        assertEquals(1f, bare.image.getScaleX(), 0f);
    }

    @Test
    public void aCropAnimatedBeforeTheImageHasASizeIsAppliedAtOnce() {
        // A manager with an empty folder list; the unit is never laid out, so its image has no
        // size yet.
        PSCV8Manager manager = new PSCV8Manager("f", "[{`folders`: []}]".replace('`', '"'), new ProjectOptions());
        manager.createUnit("photo", json("{`stype`: `image`}"));
        CropView photo = (CropView) manager.getUnit("photo");
        CropView.ensureImage(photo);
        HashMap<String, ArrayList<Map>> animations = new HashMap<>();
        animations.put("photo", new ArrayList<>(Arrays.asList(json("{`property`: `crop`, `value`: {`type`: `rect`, `left`: 5, `top`: 6, `width`: 70, `height`: 80}}"))));

        // Even with a 0.5 s duration, the crop must be in place when the call returns, without
        // idling the looper.
        manager.animateUnit("group", null, animations, 0.5, null);

        assertEquals(5f, photo.image.getX(), 0f);
        assertEquals(70, photo.image.getLayoutParams().width);
    }

    @Test
    public void markerValuesPickMarkersByNameFirstIncludedAndBoundsLimitPanning() throws Exception {
        PSCProjectFolderActivity activity = VisualJobsTest.open("images");
        MapWidget map = VisualJobsTest.unit(activity, "hdmap");

        // Marker value 0 is expected to select harbour and 100 to select meadow; the looper has to
        // run before lastMarker changes.
        map.setPropertyValue("markers", 0, false);
        VisualJobsTest.idle(0);
        assertEquals("harbour", map.lastMarker);
        map.setPropertyValue("markers", 100, false);
        VisualJobsTest.idle(0);
        assertEquals("meadow", map.lastMarker);

        // Sets pan bounds whose edges, as the asserts below read them, are north 60, east 0, south
        // -60 and west -180.
        activity.manager.evaluateScript("window.core.setUnitProperty('hdmap', 'bounds', '60,0,-60,-180')", null);
        map.setPropertyValue("zoom", 100, false);
        map.setPropertyValue("x", 0, false);
        assertEquals(-180, map.mapEngine.getBoundingBox().west, 0.5);
        // Scrolling far right and down stops at the east edge, 0, and the south edge, -60.
        map.mapEngine.controller.scrollBy(5000, 5000, false);
        assertEquals(0, map.mapEngine.getBoundingBox().east, 0.5);
        assertEquals(-60, map.mapEngine.getBoundingBox().south, 0.5);
    }

    @Test
    public void aSynchronisedHdImageFollowsAMarkersZoomAndPanWithoutSendingItsStaleOnesBack() throws Exception {
        PSCProjectFolderActivity activity = VisualJobsTest.open("images");
        // Adds a second HD image over the same tiles, and a listener unit that observes zoom, x
        // and y on both units.
        activity.manager.evaluateScript("window.core.createUnit({_id: 'hdmap2', parent: 'imagesRoot', type: 'primitive',"
                + " stype: 'imagehd', source: {uri: 'hdimage', maxLevel: 2}, values: {transform: {left: 16, top: 224,"
                + " width: 328, height: 328}, minZoom: 0, maxZoom: 2}}); window.core.createUnit({_id: 'synchroListener',"
                + " stype: 'listener', values: {observableUnits: {hdmap: ['zoom', 'x', 'y'], hdmap2: ['zoom', 'x', 'y']}}});", null);
        VisualJobsTest.idle(500);
        MapWidget map = VisualJobsTest.unit(activity, "hdmap");
        MapWidget other = VisualJobsTest.unit(activity, "hdmap2");
        // Waits until neither unit is still applying a change that came from the other.
        VisualJobsTest.await(() -> !map.getSyncable().externalChange && !other.getSyncable().externalChange);

        // Going to the harbour marker is expected to bring both units to level 2, with the second
        // showing the same north and west edges within 0.1. That means any echo from the follower
        // has not pulled the first unit back.
        activity.manager.evaluateScript("core.setUnitProperty('hdmap', 'defMarker', 'harbour')", null);
        VisualJobsTest.idle(1500);
        GeoBounds shown = map.mapEngine.getBoundingBox(), followed = other.mapEngine.getBoundingBox();
        assertEquals(2f, map.mapEngine.getZoomLevel(), 0f);
        assertEquals(2f, other.mapEngine.getZoomLevel(), 0f);
        assertEquals(81.1, shown.north, 1);
        assertEquals(-146.25, shown.west, 2);
        assertEquals(shown.north, followed.north, 0.1);
        assertEquals(shown.west, followed.west, 0.1);
    }

    @Test
    public void pageMessagesWaitForTheLoadBadPageTextIsDroppedAndAMissingArViewerFiresArError() throws Exception {
        PSCProjectFolderActivity activity = VisualJobsTest.open("web");
        ComponentBase page = VisualJobsTest.unit(activity, "page");
        // Two events sent before the page loads are queued; after the load, the last script
        // evaluated carries the later one.
        page.sendEvent(new ArrayList<>(), "first");
        page.sendEvent(new ArrayList<>(), "second");
        VisualJobsTest.pageLoaded(page);
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("second"));
        page.sendEvent(new ArrayList<>(), "third");
        assertEquals(2, page.pendingEvents.size());

        // Text that is not JSON, and JSON with no event, are dropped without showing pageNote.
        page.postMessage("not json");
        page.postMessage("{\"args\": []}");
        assertEquals(View.INVISIBLE, ((View) VisualJobsTest.unit(activity, "pageNote")).getVisibility());

        // Makes starting an activity that nothing resolves throw, so the AR unit finds no viewer
        // and arNote is expected to show.
        shadowOf(activity.getApplication()).checkActivities(true);
        ArViewerComponent ar = VisualJobsTest.unit(activity, "ar");
        ar.sendEvent(new ArrayList<>(), "activateAR");
        assertEquals(View.VISIBLE, ((View) VisualJobsTest.unit(activity, "arNote")).getVisibility());
    }

    @Test
    public void textSetBeforeTheFieldExistsIsKeptAndAPageFileInputGetsNothingWhenDeniedAndThePhotoWhenTaken() throws Exception {
        PSCProjectFolderActivity activity = VisualJobsTest.open("web");
        TextInputView input = VisualJobsTest.unit(activity, "input");
        // After a reset, setText is expected to keep Grace as inputValue, and initData to put it
        // into the rebuilt field.
        input.onReset();
        input.onMessage(new ArrayList<>(Arrays.asList(json("{`text`: `Grace`}"))), "setText");
        assertEquals("Grace", activity.manager.getUnitProperty("input", "inputValue"));
        input.initData();
        assertEquals("Grace", input.inputField.getText().toString());
        input.onMessage(new ArrayList<>(), "clearText");
        assertEquals("", activity.manager.getUnitProperty("input", "inputValue"));

        ComponentBase page = VisualJobsTest.unit(activity, "page");
        // Starts as a marker string, so a null answer can be told apart from no answer at all.
        final Object[] answer = {"unanswered"};
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // Without camera permission, the chooser answers null at once.
        chrome.onShowFileChooser(page.webView, callback, null);
        assertNull(answer[0]);

        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        chrome.onShowFileChooser(page.webView, callback, null);
        // With the permission granted, a capture starts with a content URI as output, and a
        // RESULT_OK result hands the page a file URI ending in .jpg.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://"));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(((Uri[]) answer[0])[0].toString().startsWith("file:") && ((Uri[]) answer[0])[0].toString().endsWith(".jpg"));
    }

    @Test
    public void aPageGetsOnlyTheCaptureTheAppHoldsNoOtherFilesAndANoToLocationAfterADenial() throws Exception {
        PSCProjectFolderActivity activity = VisualJobsTest.open("web");
        ComponentBase page = VisualJobsTest.unit(activity, "page");
        // Pages loaded from files may not read other files or other origins.
        assertFalse(page.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(page.webView.getSettings().getAllowFileAccessFromFileURLs());
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        final Object[] answers = new Object[2];
        // The request asks for video and audio capture while only the camera permission is held,
        // so only video is granted.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("file:///"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answers[0] = Arrays.asList(resources); }
            public void deny() { answers[0] = "denied"; }
        });
        assertEquals(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers[0]);

        // Once a rationale is due for fine location, the geolocation prompt answers no.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION", true);
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> answers[1] = allow);
        assertEquals(false, answers[1]);
    }

    @Test
    public void aTileDrawCountsEveryTileItDraws() {
        final int[] drawn = {0};
        // Counts each drawTile call so the return value of drawTiles can be compared with the
        // count.
        TileRenderer renderer = new TileRenderer() {
            public void prepareLevel(int size, float levelFraction) { }
            public void drawTile(android.graphics.Canvas canvas, String key, int size, TileKey tileKey, int cx, int cy, Rect clip) { drawn[0]++; }
        };
        // A 512 px square shown at tile size 256 and scale 1.
        Rect shown = new Rect(0, 0, 512, 512);
        assertEquals(renderer.drawTiles(null, "k", 1f, 256, shown, shown), drawn[0]);
    }
}
