// Stands in for the camera library's result of saving a photo (photo.CaptureResult).
package photo;

import java.io.File;

/** The file a photo was saved to. */
public final class CaptureResult {
    public final File file;

    public CaptureResult(File file) {
        this.file = file;
    }
}
