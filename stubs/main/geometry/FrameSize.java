// Stands in for the camera library's resolution type (geometry.FrameSize).
package geometry;

/** A width and height in pixels. */
public final class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
