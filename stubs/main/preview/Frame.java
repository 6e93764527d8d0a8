// Stands in for the camera library's preview frame (preview.Frame): NV21 bytes, size and rotation.
package preview;

import geometry.FrameSize;

/** One camera preview frame. */
public final class Frame {
    public final FrameSize size;
    public final byte[] data;
    public final int rotation;

    public Frame(FrameSize size, byte[] data, int rotation) {
        this.size = size;
        this.data = data;
        this.rotation = rotation;
    }
}
