// Stands in for OpenCV's CvType (minified as dj.a_2): type codes that pack depth and channels.
package dj;

/** Matrix type codes. */
public final class a_2 {
    /** One unsigned byte channel. */
    public static final int a = 0;

    private a_2() {
    }

    /** The type of the given depth with the given channel count. */
    public static int a(int depth, int channels) {
        return depth + ((channels - 1) << 3);
    }
}
