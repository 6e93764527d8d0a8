// Stands in for the camera library's frame processor callback (frame.FrameProcessor).
package frame;

import preview.Frame;

/** Receives each preview frame, off the main thread. */
public interface FrameProcessor {
    void process(Frame frame);
}
