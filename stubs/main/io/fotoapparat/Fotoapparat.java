// Stands in for Fotoapparat (io.fotoapparat.Fotoapparat), the camera library. There is no camera:
// while started it hands a plain generated grey preview frame to its preview view and frame
// processor ten times a second, follows the device orientation through the platform's orientation
// sensor, and takes photos that are plain generated images.
package io.fotoapparat;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import app.orientation.OrientationStateHandler;
import frame.FrameProcessor;
import geometry.FrameSize;
import io.fotoapparat.result.PhotoResult;
import model.OrientationState;
import preview.CameraPreviewView;
import preview.Frame;
import screen.OrientationOwner;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** One camera bound to a preview view and a frame processor. */
public final class Fotoapparat {
    public static final FrameSize PREVIEW_SIZE = new FrameSize(320, 240);

    public final String lensPosition;
    private final Context context;
    private final CameraPreviewView view;
    private final FrameProcessor processor;
    private final OrientationOwner device = new OrientationOwner(this);
    private ScheduledExecutorService frames;
    private OrientationEventListener orientationListener;
    private volatile int rotation;

    public Fotoapparat(Context context, CameraPreviewView view, FrameProcessor processor, String lensPosition) {
        this.context = context;
        this.view = view;
        this.processor = processor;
        this.lensPosition = lensPosition;
    }

    /** Opens the camera and starts the preview. */
    public synchronized void start() {
        if (frames != null) {
            return;
        }
        frames = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "camera preview");
                thread.setDaemon(true);
                return thread;
            }
        });
        frames.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[PREVIEW_SIZE.width * PREVIEW_SIZE.height * 3 / 2];
                Arrays.fill(data, (byte) 128);
                deliver(new Frame(PREVIEW_SIZE, data, rotation));
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
        orientationListener = new OrientationEventListener(context) {
            private int last = -1;

            @Override
            public void onOrientationChanged(int degrees) {
                int rounded = (degrees + 45) / 90 % 4 * 90;
                if (degrees != ORIENTATION_UNKNOWN && rounded != last) {
                    last = rounded;
                    new OrientationStateHandler(device).invoke(new OrientationState(rounded, screenRotation()));
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /** Stops the preview and closes the camera. */
    public synchronized void stop() {
        if (frames != null) {
            frames.shutdownNow();
            frames = null;
            orientationListener.disable();
        }
    }

    /** Hands a preview frame to the preview view and the frame processor. */
    public void deliver(Frame frame) {
        if (view != null) {
            view.showFrame(frame);
        }
        if (processor != null) {
            processor.process(frame);
        }
    }

    /** Applies a new orientation: later frames carry the device rotation. */
    public void applyOrientation(OrientationState state) {
        rotation = state.deviceOrientation;
    }

    public PhotoResult takePicture() {
        return new PhotoResult(PREVIEW_SIZE.width * 2, PREVIEW_SIZE.height * 2);
    }

    private int screenRotation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
    }
}
