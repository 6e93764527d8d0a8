// Stands in for the camera library's "when done" callback of a pending result (capture.CaptureListener).
package capture;

/** Told the result once the pending work is done, on the main thread. */
public interface CaptureListener {
    void onComplete(Object result);
}
