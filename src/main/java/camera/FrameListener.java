package camera;

import preview.Frame;

/** A unit that takes camera preview frames; called off the main thread. */
public interface FrameListener {
    void onFrame(Frame frame);
}
