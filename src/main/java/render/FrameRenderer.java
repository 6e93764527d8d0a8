package render;

/**
 * A view that shows one frame of an image sequence, read from a local file.
 */
public interface FrameRenderer {
    void setImagePath(String imagePath);
}
