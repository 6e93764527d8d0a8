/*
 * Drives the camera, QR reader and marker recognizer units of the devices sample through
 * DevicesSampleScene, which records handler calls in window.deviceLog as [unit, event, args].
 * Tests call unit methods by script, or feed greyscale frames made from marker.png to the
 * recognizer or its camera proxy, and then read the log. Detection runs on the recognizer's
 * executor. So a test either polls with DevicesSampleScene.await, or it shuts the executor down
 * and idles the looper before it reads the log.
 */
package app.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import camera.CameraDetector;
import deferred.DeferredToken;
import detection.ImageMarkerDetector;
import geometry.FrameSize;
import io.fotoapparat.Fotoapparat;
import preview.Frame;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DevicesCameraTest {

    /**
     * Builds one byte per pixel in row-major order, taken from the red channel only; for a bitmap
     * 4 pixels wide, index 6 reads pixel (2, 1).
     */
    private static byte[] grey(Bitmap bitmap) {
        byte[] data = new byte[bitmap.getWidth() * bitmap.getHeight()];
        for (int index = 0; index < data.length; index++) {
            data[index] = (byte) Color.red(bitmap.getPixel(index % bitmap.getWidth(), index / bitmap.getWidth()));
        }
        return data;
    }

    @Test
    public void cameraShowsItsPreviewAndHandsTheSavedPhotoToTheScript() throws Exception {
        final DevicesSampleScene scene = new DevicesSampleScene();
        CameraView camera = (CameraView) scene.manager.getUnit("camera");
        // The camera unit wraps its internal camera view, so that view's parent must be the unit
        // itself.
        assertSame(camera, camera.getInternalCameraView().getParent());

        scene.script("core.callUnitMethod('cameraDetector', 'startSensor', []);");
        // Starting the sensor registers a Fotoapparat under the key cameraback on the detector
        // unit.
        Fotoapparat lens = ((CameraDetector) scene.manager.getUnit("cameraDetector")).fotoapparats.get("cameraback");
        assertNotNull(lens);

        scene.script("core.callUnitMethod('camera', 'capturePhoto', []);");
        assertTrue(DevicesSampleScene.await(() -> scene.log().contains("capturedPhoto")));
        // Reads the args of the first log entry, so the capture event must be the first thing
        // logged: args[0] is the saved path relative to the preference directory, and args[1] is
        // its bare name.
        JSONArray args = new JSONArray(scene.log()).getJSONArray(0).getJSONArray(2);
        File photo = new File(PreferenceStore.getDirectory() + args.getString(0));
        assertTrue(photo.length() > 0);
        // The path is the name with a leading slash and a .jpg suffix, so a name abc gives
        // /abc.jpg.
        assertEquals("/" + args.getString(1) + ".jpg", args.getString(0));
        scene.script("core.callUnitMethod('cameraDetector', 'stopSensor', []);");
    }

    @Test
    public void qrReaderLoadsItsPageOnlyWithTheCameraPermission() throws Exception {
        DevicesSampleScene scene = new DevicesSampleScene();
        CameraPermissionPage reader = (CameraPermissionPage) scene.manager.getUnit("reader");
        // Without the CAMERA permission, allocate creates no web view; after the permission is
        // granted, a second allocate loads reader.html.
        reader.allocate();
        assertNull(reader.webView);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        reader.allocate();
        assertEquals("reader.html", shadowOf(reader.webView).getLastLoadedUrl());
    }

    @Test
    public void recognizerFiresTheMarkerSeenInTheOverviewAndClosesIt() throws Exception {
        final DevicesSampleScene scene = new DevicesSampleScene();
        final CameraMarkerDetector recognizer = (CameraMarkerDetector) scene.manager.getUnit("recognizer");
        // The detector is set some time after the scene is built, so the test waits for it before
        // capturing.
        assertTrue(DevicesSampleScene.await(() -> recognizer.detector != null));

        scene.script("core.callUnitMethod('recognizer', 'capture', []);");
        assertTrue(recognizer.overviewAttached);
        SceneNode overview = (SceneNode) scene.manager.getUnit("overview");
        // Capture puts the overlay proxy on top, as the overview's last child.
        assertSame(recognizer.overlayProxy, overview.getChildAt(overview.getChildCount() - 1));

        Bitmap marker;
        try (FileInputStream stream = new FileInputStream(new File(DevicesSampleScene.SAMPLE, "marker.png"))) {
            marker = BitmapFactory.decodeStream(stream);
        }
        final Frame frame = new Frame(new FrameSize(marker.getWidth(), marker.getHeight()), grey(marker), 0);
        final Fotoapparat lens = recognizer.detectorProxy.fotoapparats.get("recognizercameraback");
        // The frame is delivered again on every poll, for up to five seconds, until a MARKER entry
        // shows in the log.
        assertTrue(DevicesSampleScene.await(() -> {
            lens.deliver(frame);
            return scene.log().contains("MARKER");
        }));
        // The first logged entry must be the recognizer's MARKER event, with poster as its only
        // arg.
        assertTrue(scene.log().startsWith("[[\"recognizer\",\"MARKER\",[\"poster\"]]"));
        // After firing, the recognizer closes: the overview is detached, no CameraView is left
        // among its children, and the recognizercamera unit is gone from the manager.
        assertTrue(DevicesSampleScene.await(() -> !recognizer.overviewAttached));
        for (int index = 0; index < overview.getChildCount(); index++) {
            assertFalse(overview.getChildAt(index) instanceof CameraView);
        }
        assertFalse(scene.manager.units.containsKey("recognizercamera"));
    }

    @Test
    public void turnedFramesAreTurnedBackAndNMatchesCountsConsecutiveDetections() throws Exception {
        final DevicesSampleScene scene = new DevicesSampleScene();
        final CameraMarkerDetector recognizer = (CameraMarkerDetector) scene.manager.getUnit("recognizer");
        assertTrue(DevicesSampleScene.await(() -> recognizer.detector != null));
        Bitmap marker;
        try (FileInputStream stream = new FileInputStream(new File(DevicesSampleScene.SAMPLE, "marker.png"))) {
            marker = BitmapFactory.decodeStream(stream);
        }
        byte[] upright = grey(marker);
        // The width is used for both sides, so the marker image must be square.
        int size = marker.getWidth();
        final byte[] turned = new byte[upright.length];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Turns the image a quarter turn clockwise: with size 2, turned[0] takes
                // upright[2], the bottom-left pixel. The frame's rotation of 90 asks the
                // recognizer to turn it back.
                turned[row * size + col] = upright[(size - 1 - col) * size + row];
            }
        }
        assertTrue(DevicesSampleScene.await(() -> {
            recognizer.onFrame(new Frame(new FrameSize(size, size), turned, 90));
            return scene.log().contains("MARKER");
        }));
        // Waiting for the executor to end keeps any queued frame from logging later; script("0")
        // then idles the looper so that posted events reach the log.
        recognizer.executor.shutdown();
        recognizer.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        scene.script("0");

        ((Map) recognizer.extraData.get("poster")).put("nMatches", 2);
        recognizer.markerCounts.clear();
        scene.manager.runtime.executeScript("window.deviceLog = [];");
        CameraMarkerDetector.DetectionListener listener = ((ImageMarkerDetector) recognizer.detector).listener;
        // One detection is below nMatches 2, so nothing is logged; the second call reaches the
        // count and fires MARKER.
        listener.onFindMarker("poster");
        scene.script("0");
        assertEquals("[]", scene.log());
        listener.onFindMarker("poster");
        scene.script("0");
        assertEquals("[[\"recognizer\",\"MARKER\",[\"poster\"]]]", scene.log());
    }

    @Test
    public void framesOfOtherImagesFireNoMarker() throws Exception {
        final DevicesSampleScene scene = new DevicesSampleScene();
        final CameraMarkerDetector recognizer = (CameraMarkerDetector) scene.manager.getUnit("recognizer");
        assertTrue(DevicesSampleScene.await(() -> recognizer.detector != null));
        byte[] noise = new byte[96 * 96];
        // A fixed seed gives the same noise on every run.
        new Random(11).nextBytes(noise);
        for (int frame = 0; frame < 5; frame++) {
            recognizer.onFrame(new Frame(new FrameSize(96, 96), noise, 0));
            Thread.sleep(50);
        }
        recognizer.executor.shutdown();
        recognizer.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        scene.script("0");
        // No noise frame matched, so the log stays empty.
        assertEquals("[]", scene.log());
        // Creating a bare recognizer detector returns a DeferredToken that is no longer pending
        // when it is checked.
        assertFalse(((DeferredToken) scene.manager.createUnit("bare", new HashMap(Map.of("type", "detector", "stype", "recognizer")))).isPending());
    }
}
