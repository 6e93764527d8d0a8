package camera;

import frame.FrameProcessor;
import preview.CameraPreviewView;

/** A view that shows a camera: its preview view, lens and where its frames go. */
public interface CameraSource {
    CameraPreviewView getInternalCameraView();

    String getLensPosition();

    FrameProcessor getFrameProcessor();
}
