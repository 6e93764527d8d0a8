/*
 * Builds, at construction, the reference data for recognising marker images. Each entry's file is
 * decoded to a bitmap; the bitmap and a new Mat go through Utils.a, and the Mat then goes through
 * featureDetector.b and descriptorExtractor.a. The four public lists grow in step, so index i of
 * markerImages, markerKeypoints, markerDescriptors and markers describes the same marker.
 */
package detection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dataprovider.CameraMarkerDetector;
import com.dratazo.sdk.core.ui.manager.SceneManager;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.features2d.ORB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Marker images with their keypoints and descriptors, computed once when built. Each marker entry
 * is [id, File, sensitivity]; a file that cannot be decoded is left out.
 */
public final class ImageMarkerDetector extends MarkerDetector {
    public static boolean debug = false;

    public final ORB featureDetector = ORB.create();
    /**
     * The same ORB object serves as extractor, so keypoints and descriptors come from one
     * instance.
     */
    public final ORB descriptorExtractor = featureDetector;
    public final List<Mat> markerImages = new ArrayList<>();
    public final List<dj.f_2> markerKeypoints = new ArrayList<>();
    public final List<Mat> markerDescriptors = new ArrayList<>();
    public final List<List> markers = new ArrayList<>();
    public final SceneManager manager;
    public CameraMarkerDetector.DetectionListener listener;

    public ImageMarkerDetector(ArrayList entries, SceneManager manager) {
        this.manager = manager;
        for (Object item : entries) {
            List entry = (List) item;
            Bitmap bitmap;
            // Try-with-resources closes the stream; a missing or unreadable file ends in
            // IOException and is treated like an image that would not decode.
            try (InputStream stream = new FileInputStream((File) entry.get(1))) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                bitmap = null;
            }
            // A skipped entry adds nothing to any list, so list indices need not match positions
            // in entries.
            if (bitmap == null) {
                continue;
            }
            Mat image = new Mat();
            Utils.a(bitmap, image);
            dj.f_2 keypoints = new dj.f_2();
            Mat descriptors = new Mat();
            featureDetector.b(image, keypoints);
            descriptorExtractor.a(image, keypoints, descriptors);
            markerImages.add(image);
            markerKeypoints.add(keypoints);
            markerDescriptors.add(descriptors);
            markers.add(entry);
        }
    }
}
